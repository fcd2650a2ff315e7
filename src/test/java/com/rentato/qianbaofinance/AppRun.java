package com.rentato.qianbaofinance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentato.qianbaofinance.application.QianbaoApp;
import com.rentato.qianbaofinance.config.Config;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.Utils;
import com.rentato.stubserver.StubServer;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Test and start support: the server stand-in, the main looper, and launching screens as Android does. */
public final class AppRun {
    public static StubServer server;

    /**
     * Some screens send a request before they set its callback (ProductDetailActivity.checkMemberAuth,
     * AssetFragment.checkMemberAuth, RechargeActivity.recharge, DialogUtil.recharge), and a reply that comes
     * within that gap is dropped. A network's delay keeps the gap closed; the local server gets one here.
     */
    private static final Interceptor LATENCY = chain -> {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new java.io.IOException(e);
        }
        return chain.proceed(chain.request());
    };

    static {
        new File("/sdcard").mkdirs(); // the device's storage root, which the app's update download writes under
    }

    private AppRun() {
    }

    /** Starts a fresh server stand-in on the seed file and points the app at it (read by QianbaoApp.onCreate). */
    public static StubServer startServer() throws Exception {
        return startServer(StubServer.defaultSeed());
    }

    /**
     * Starts a fresh server stand-in on the given seed, stopping the one before. An app already created (a test's
     * own, before its @Before) is pointed at it too.
     */
    public static StubServer startServer(String seed) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = StubServer.start(seed);
        System.setProperty("qianbao.server", server.baseUrl());
        Config.BASE_URL = server.baseUrl();
        Config.BANK_ICON = server.baseUrl() + "/bank/";
        if (!QianbaoApp.getOKClient().interceptors().contains(LATENCY)) {
            QianbaoApp.getOKClient().interceptors().add(LATENCY);
        }
        restore(); // a failed test's
        return server;
    }

    /** A step of a test, run while replies are changed. */
    public interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the step while each reply from a URL containing the path is changed by the edit, which gets the reply
     * with its result decrypted; with no edit such requests fail on the network.
     */
    public static void replying(String path, Consumer<JsonObject> edit, Step step) throws Exception {
        Interceptor change = chain -> {
            if (!chain.request().urlString().contains(path)) {
                return chain.proceed(chain.request());
            } else if (edit == null) {
                throw new IOException("network down");
            }
            Response response = chain.proceed(chain.request());
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            try {
                if (reply.has("result")) {
                    reply.add("result", JsonParser.parseString(Utils.decrypt("YOUR_DES_KEY", reply.get("result").getAsString())));
                }
                edit.accept(reply);
                if (reply.has("result")) {
                    reply.addProperty("result", Utils.encrypt("YOUR_DES_KEY", reply.get("result").toString()));
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
            return response.newBuilder().body(ResponseBody.create(response.body().contentType(), reply.toString())).build();
        };
        QianbaoApp.getOKClient().interceptors().add(change);
        try {
            step.run();
        } finally {
            QianbaoApp.getOKClient().interceptors().remove(change);
        }
    }

    /** A reply edit: the server says the request failed, with the info. */
    public static Consumer<JsonObject> failure(String info) {
        return reply -> {
            reply.addProperty("status", "99999999");
            reply.addProperty("info", info);
            reply.remove("result");
        };
    }

    /** A reply that says the request failed. */
    public static final String REFUSED = "{\"status\":\"10000001\",\"info\":\"系统繁忙\",\"message\":\"\"}";
    private static Interceptor failing; // replies that a test makes fail, until it ends

    /** From now until restore(), replies to the path fail: on the network (reply null) or with the reply given. */
    public static void fail(String path, String reply) {
        restore();
        failing = chain -> {
            if (!chain.request().urlString().endsWith(path)) {
                return chain.proceed(chain.request());
            }
            if (reply == null) {
                throw new IOException("offline");
            }
            return chain.proceed(chain.request()).newBuilder().body(ResponseBody.create(MediaType.parse("application/json"), reply)).build();
        };
        QianbaoApp.getOKClient().interceptors().add(failing);
    }

    public static void restore() {
        QianbaoApp.getOKClient().interceptors().remove(failing);
    }

    /** Stores a member's session the way LoginActivity does after a login. */
    public static void signIn(String memberId, String phone, String password) {
        DataUtils.putPreferences("token", server.token(memberId));
        DataUtils.putPreferences("memberId", memberId);
        DataUtils.putPreferences("isLogin", true);
        DataUtils.putIphonePreferences("iphone", phone);
        DataUtils.putPassWordPreferences("password", password);
    }

    /** Runs the main looper, moving its clock on, until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper for a while (replies to requests arrive meanwhile). */
    public static void idle(long millis) {
        idleUntil(() -> false, millis);
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(300);
        return controller.get();
    }

    /** The screen the activity started next, launched with the intent it gave, or null. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from, long millis) throws ClassNotFoundException {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null, millis);
        if (next[0] == null) {
            return null;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        return launch(type, next[0]);
    }

    /** The activity's class, then each shown text view or button with its id and text. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("screen: " + activity.getClass().getName() + "\n");
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
            out.append("  ").append(view.getClass().getSimpleName()).append(" ").append(id)
                    .append(": ").append(((TextView) view).getText()).append("\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file;
    }
}
