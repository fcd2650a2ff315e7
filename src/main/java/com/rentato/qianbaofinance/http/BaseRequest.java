/*
 * Sends the app's JSON POST calls to Config.BASE_URL through the shared OkHttp client, sorts each
 * reply by its "status" field into a message code, and hands that code to handler. The handler
 * either calls the registered JsonCallback or clears the session and opens LoginActivity. A
 * successful payload arrives as an encrypted "result" string, which is decrypted with DES_KEY and
 * parsed by Gson into the type that the callback or the caller supplies. The same handler also
 * drives an APK download dialog, and the download code then launches the installer. Call
 * setCallback before any post, because replies are dropped while jsonCallback is null; every
 * request call also overwrites the shared context field.
 */
package com.rentato.qianbaofinance.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.activity.LoginActivity;
import com.rentato.qianbaofinance.application.QianbaoApp;
import com.rentato.qianbaofinance.config.Config;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.Utils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseRequest {
    /**
     * Content type of every body built by the three post methods; downloadAsyn sends a plain GET
     * without a body.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Key given to Utils.decrypt for each "result" field and to Utils.encrypt in getJsonMap and
     * getMap, so both directions use the same value.
     */
    private final String DES_KEY = "YOUR_DES_KEY";
    /**
     * Last Context passed to any request method. The handler uses it for toasts and to read the
     * "ProductID" preferences, so a later call on the same instance replaces it for replies still
     * in flight.
     */
    private Context context;
    /**
     * Message codes for msg.what, posted from OkHttp callback threads and dispatched by handler;
     * download progress uses the bare code 111 instead of a named constant.
     */
    private static final int SUCCESS_RESULT = 0;
    private static final int TOKEN_ERROR = 1;
    private static final int SUCCESS_NO_RESULT = 2;
    private static final int ERROR = 3;
    private static final int ONFAILURE = 4;
    private static final int TOKEN_ISNULL = 6;
    private static final int RECHARGE_FAILURE = 5;
    private static final int NO_QUICK_CARD = 7;
    private static final int PASSWORD_ERROR = 8;
    private static final int NOT_ENOUGH = 10;
    private static final int HOME_FRAGMENT_TOKEN = 11;
    private static final int TOKEN_OUT_DATE = 12;//40000005,重现登录
    private static final int RECHARGE_PROCESS = 13;//有银行卡正在处理中
    private static final int LOGIN_PASSWORD_EROR = 14;//登录密码错误
    private static final int UPDATE = 15;//下载完成
    private static final int NET = 88;//网络错误，请检查网络
    private static final int NO_BID_RECORD = 16;
    /**
     * Bytes written so far by downloadAsyn; it grows after each chunk and is read by the progress
     * branch of handler.
     */
    private long DownedFileLength;
    /**
     * Total size from the response's contentLength, used as the divisor of the percentage shown in
     * the dialog.
     */
    private long FileLength;
    private JsonCallback jsonCallback;
    /**
     * Replaced by the application's shared client whenever getClient runs, which every request
     * method does before enqueueing.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * Percentage label inside the download dialog, looked up by downloadAsyn before its request
     * starts.
     */
    private TextView include;
    /**
     * Download dialog created by downloadAsyn; handler dismisses it on UPDATE and, when it exists,
     * on NET.
     */
    private Dialog builder;
    /**
     * Filled from QianbaoApp in getClient, which each post method calls before enqueueing, so it
     * is set before any response is parsed.
     */
    private Gson gson;
    /**
     * Byte count of the latest read in the download loop.
     */
    private int len = 0;

    /**
     * Refreshes both client and gson from QianbaoApp on every call and returns the client; the
     * response parsers rely on this having run first.
     */
    private OkHttpClient getClient() {
        client = QianbaoApp.getOKClient();
        gson = QianbaoApp.getGson();

        return client;
    }

    /**
     * Runs on the Looper of the thread that constructs this BaseRequest. The OkHttp callbacks run
     * on worker threads, so they reach the UI and JsonCallback only by posting messages here. Each
     * message first dismisses any MyDialog progress dialog, then one branch per code decides what
     * the callback receives. Example: a reply with status 10000019 becomes LOGIN_PASSWORD_EROR and
     * ends as onResponse(false, null, "10000019").
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This runs for every code, including the progress code 111, so each downloaded chunk
            // also closes any MyDialog progress dialog.
            MyDialog.dismissProgressDialog();
            // UPDATE closes the download dialog without a check; NET closes it only when
            // downloadAsyn has created one, since the post methods also send NET when parsing
            // fails.
            if (msg.what == UPDATE || (msg.what == NET && builder != null)) {
                builder.dismiss();
            }
            // download progress
            if (msg.what == 111) {
                // Integer percentage, multiplied before dividing so the result does not truncate
                // to zero: 512000 of 2048000 bytes gives 51200000 / 2048000 = 25, shown as "25%".
                long percent = DownedFileLength * 100 / FileLength;

                include.setText(percent + "%");
            }
            // msg.obj holds the object Gson built from the decrypted result, in the type given by
            // the callback or by the typed post.
            if (msg.what == SUCCESS_RESULT) {
                Object o = msg.obj;
                try {
                    jsonCallback.onResponse(true, o, "成功");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == TOKEN_ERROR) {
                // Session reset, shared with TOKEN_ISNULL: set the token flag, wipe the stored
                // preferences, call getIMEI again and blank the gesture password.
                QianbaoApp.istoken = true;
                DataUtils.clearPreferences();
                QianbaoApp.getInstance().getIMEI();
                DataUtils.putPreferences("gesturePwd", "");
                // When QianbaoApp.istiao is set, the session is still cleared but no toast is
                // shown and no navigation happens.
                if (!QianbaoApp.istiao) {
                    String info = msg.getData().getString("info");
                    MyDialog.showToast(context, info);
                    Activity currentActivity = QianbaoApp.getInstance().getCurrentActivity();
                    // Routing uses a substring of the class text (String.valueOf gives "class "
                    // plus the full name), so any activity whose name contains this text takes the
                    // branch. The product detail and expected earnings screens pass the saved
                    // productId and a "goback" label to LoginActivity.
                    if (("" + String.valueOf(currentActivity.getClass())).contains("ProductDetailActivity")) {
                        SharedPreferences productID = context.
                                getSharedPreferences("ProductID", Context.MODE_PRIVATE);
                        String productId = productID.getString("productId", "");
                        Bundle bundle = new Bundle();
                        bundle.putString("productId", productId);
                        bundle.putString("goback", "详情页");
                        ActivityUtil.next(currentActivity, LoginActivity.class, bundle, -1, true);
                    } else if (("" + String.valueOf(currentActivity.getClass())).contains("ExpectedEarnActivity")) {
                        SharedPreferences productID = context.
                                getSharedPreferences("ProductID", Context.MODE_PRIVATE);
                        String productId = productID.getString("productId", "");
                        Bundle bundle = new Bundle();
                        bundle.putString("productId", productId);
                        bundle.putString("goback", "预计收益");
                        // Unlike the detail branch, this call passes no trailing flag and finishes
                        // the current activity itself afterwards.
                        ActivityUtil.next(currentActivity, LoginActivity.class, bundle, -1);
                        currentActivity.finish();
                    } else {
                        // Any other screen opens LoginActivity with no extras.
                        ActivityUtil.next(currentActivity, LoginActivity.class);
                    }
                }

            } else if (msg.what == TOKEN_ISNULL) {
                // Status 40000010. Same reset as TOKEN_ERROR but without the istiao check, and the
                // server's info is toasted only from the fallback branch.
                String info = msg.getData().getString("info");
                QianbaoApp.istoken = true;
                DataUtils.clearPreferences();
                QianbaoApp.getInstance().getIMEI();
                DataUtils.putPreferences("gesturePwd", "");
                Activity currentActivity = QianbaoApp.getInstance().getCurrentActivity();
                // On the main screen the session is cleared, but no navigation or toast follows.
                if (("" + String.valueOf(currentActivity.getClass())).contains("MainActivity")) {
                    return;
                }
                else {
                    if (("" + String.valueOf(currentActivity.getClass())).contains("ProductDetailActivity")) {
                        SharedPreferences productID = context.
                                getSharedPreferences("ProductID", Context.MODE_PRIVATE);
                        String productId = productID.getString("productId", "");
                        Bundle bundle = new Bundle();
                        bundle.putString("productId", productId);
                        bundle.putString("goback", "详情页");
                        ActivityUtil.next(currentActivity, LoginActivity.class, bundle, -1, true);
                        // Here the detail branch also calls finishRealActivity after opening
                        // login; the expected earnings branch below finishes nothing.
                        QianbaoApp.getInstance().finishRealActivity();
                    } else if (("" + String.valueOf(currentActivity.getClass())).contains("ExpectedEarnActivity")) {
                        SharedPreferences productID = context.
                                getSharedPreferences("ProductID", Context.MODE_PRIVATE);
                        String productId = productID.getString("productId", "");
                        Bundle bundle = new Bundle();
                        bundle.putString("productId", productId);
                        bundle.putString("goback", "预计收益");
                        ActivityUtil.next(currentActivity, LoginActivity.class, bundle, -1, true);
                    } else {
                        ActivityUtil.next(currentActivity, LoginActivity.class);
                        MyDialog.showToast(context, info);
                    }
                }

            } else if (msg.what == LOGIN_PASSWORD_EROR) {
                // msg.obj is not set for this code, so the callback gets null data and the status
                // string as its message.
                Object o = msg.obj;

                try {
                    jsonCallback.onResponse(false, o, "10000019");
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (msg.what == TOKEN_OUT_DATE) {
                // Status 40000005 always toasts and opens LoginActivity, whatever istiao or the
                // current screen is, and unlike the other token branches it does not call getIMEI.
                String info = msg.getData().getString("info");
                MyDialog.showToast(context, info);
                QianbaoApp.istoken = true;
                DataUtils.clearPreferences();
                DataUtils.putPreferences("gesturePwd", "");
                Activity currentActivity = QianbaoApp.getInstance().getCurrentActivity();
                ActivityUtil.next(currentActivity, LoginActivity.class);
            } else if (msg.what == SUCCESS_NO_RESULT) {
                try {
                    // Status 00000000 with no "result" text in the reply: success with null data.
                    jsonCallback.onResponse(true, null, "成功");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == ERROR) {
                String info = msg.getData().getString("info");
                // A null info skips the callback entirely; otherwise the server's text is passed
                // as the message.
                if (info != null) {
                    try {
                        jsonCallback.onResponse(false, null, info);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (msg.what == RECHARGE_PROCESS) {
                try {
                    // The status string is passed as the message; the server's info was put in the
                    // bundle but is not read here.
                    jsonCallback.onResponse(false, null, "10000044");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == ONFAILURE) {
                // Transport failure: a toast plus onError with a null first argument; the
                // exception text stored under "ONFAILURE" is not read.
                MyDialog.showToast(context, "网络异常，请稍后重试");
                try {
                    jsonCallback.onError(null, "网络异常，请稍后重试");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == NET) {
                // NET also arrives from JSON, decrypt or Gson failures inside the post callbacks,
                // not only from download errors.
                MyDialog.showToast(context, "网络不好！");
            } else if (msg.what == RECHARGE_FAILURE) {
                try {
                    jsonCallback.onResponse(false, null, "充值失败");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == NO_QUICK_CARD) {
                try {
                    // Status 30000002 reaches the callback as a failure with an empty message.
                    jsonCallback.onResponse(false, null, "");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == NOT_ENOUGH) {
                String info = msg.getData().getString("info");
                try {
                    jsonCallback.onResponse(false, null, info);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == PASSWORD_ERROR) {
                String info = msg.getData().getString("info");
                try {
                    jsonCallback.onResponse(false, null, info);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == HOME_FRAGMENT_TOKEN) {
                // Posted only by postHomeFragment. Its info is either the literal "40000010" or
                // the server's text for 40000005, so the caller can tell the cases apart only from
                // the message.
                String info = msg.getData().getString("info");
                try {
                    jsonCallback.onResponse(false, null, info);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if(msg.what == NO_BID_RECORD) {
                try {
                    // Status 50000008, which only the typed post recognises.
                    jsonCallback.onResponse(false, null, "无更多记录");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Set this before a post: the reply and failure handlers of the post methods check
     * jsonCallback for null and send nothing when it is absent.
     */
    public void setCallback(JsonCallback callback) {
        jsonCallback = callback;
    }

    /**
     * Posts map as a JSON body to Config.BASE_URL + url with the device and session headers, and
     * maps each reply status to a handler message; Gson uses jsonCallback.getType() as the parse
     * type.
     */
    public void post(String url, Map<String, String> map, Context context) {
        this.context = context;
        JSONObject jsonObject = new JSONObject(map);
        // Called before the headers read "key_imei" from preferences.
        QianbaoApp.getInstance().getIMEI();
        // The map is sent as plain JSON; getJsonMap or getMap can turn it into a map whose single
        // "content" entry holds the encrypted form.
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());

        // imei and deviceToken both carry the "key_imei" preference, and token carries the "token"
        // preference.
        Request request = new Request.Builder()
                .url(Config.BASE_URL + url)

                .addHeader("source", "android")
                .addHeader("imei", DataUtils.getPreferences("key_imei", ""))
                .addHeader("deviceToken", DataUtils.getPreferences("key_imei", ""))
                .addHeader("token", DataUtils.getPreferences("token", ""))
                .post(body)
                .build();
        // enqueue runs both callbacks on an OkHttp worker thread, so every result travels through
        // handler.
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                // Dismissed here as well as in handler, which dismisses it again when the
                // ONFAILURE message arrives.
                MyDialog.dismissProgressDialog();
                if (jsonCallback != null) {
                    // Message.obtain reuses a pooled message; the exception text is stored under
                    // "ONFAILURE", but handler shows a fixed text instead.
                    Message msg = Message.obtain();
                    msg.what = ONFAILURE;
                    Bundle bundle = new Bundle();
                    bundle.putString("ONFAILURE", e.toString());
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }


            }

            @Override
            public void onResponse(Response response) throws IOException {

                // A non-2xx reply, a null jsonCallback or an empty body produces no message at
                // all, so the callback is not called in those cases.
                if (response.isSuccessful()) {
                    if (jsonCallback != null) {
                        // string() reads and closes the body, so the body is read once into this
                        // variable.
                        String responseBody = response.body().string();

                        if (!TextUtils.isEmpty(responseBody)) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseBody);
                                // getString throws JSONException when "status" is missing, and the
                                // catch below turns that into NET.
                                Log.d("QB", jsonObject.getString("status"));

                                // Statuses are compared as strings; each known value maps to a
                                // message code, and any other falls to ERROR.
                                if (jsonObject.getString("status").equals("00000000")) {


                                    // This is a substring test over the whole serialized reply, so
                                    // the word appearing anywhere, even inside another field's
                                    // value, selects the decrypt branch.
                                    if (!jsonObject.toString().contains("result")) {
                                        Message msg = Message.obtain();
                                        msg.what = SUCCESS_NO_RESULT;
                                        handler.sendMessage(msg);


                                    } else {
                                        String values = jsonObject.getString("result");
                                        // result is ciphertext; it is decrypted with DES_KEY, and
                                        // the plaintext JSON is then parsed by Gson.
                                        String content = Utils.decrypt(DES_KEY, values);
                                        Log.d("QB", content + "--content");

                                        // getType is read on the worker thread when the reply
                                        // arrives, so the callback registered at that moment
                                        // decides the parse type.
                                        Object o = gson.fromJson(content, jsonCallback.getType());

                                        Message msg = Message.obtain();
                                        msg.what = SUCCESS_RESULT;
                                        msg.obj = o;
                                        handler.sendMessage(msg);


                                    }


                                } else if (jsonObject.getString("status").equals("10000044")) {
                                    // info is read and bundled, but the RECHARGE_PROCESS branch of
                                    // handler passes the status string instead.
                                    String info = jsonObject.getString("info");
                                    Message msg = Message.obtain();
                                    msg.what = RECHARGE_PROCESS;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("info", info);

                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                } else if (jsonObject.getString("status").equals("40000010")) {
                                    // Status 40000010 makes handler clear the session and route to
                                    // LoginActivity unless the main screen is showing.
                                    String info = jsonObject.getString("info");
                                    Message msg = Message.obtain();
                                    msg.what = TOKEN_ISNULL;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("info", info);

                                    msg.setData(bundle);
                                    handler.sendMessage(msg);

                                } else if (jsonObject.getString("status").equals("10000019")) {
                                    String info = jsonObject.getString("info");
                                    Message msg = Message.obtain();
                                    msg.what = LOGIN_PASSWORD_EROR;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("info", info);

                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                } else if (jsonObject.getString("status").equals("40000005")) {
                                    String info = jsonObject.getString("info");
                                    Message msg = Message.obtain();
                                    msg.what = TOKEN_OUT_DATE;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("info", info);

                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                } else if (jsonObject.getString("status").equals("40000013")) {
                                    // Status 40000013 leads to the same reset, but whether
                                    // navigation happens depends on QianbaoApp.istiao.
                                    String info = jsonObject.getString("info");
                                    Message msg = Message.obtain();
                                    msg.what = TOKEN_ERROR;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("info", info);

                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                } else if (jsonObject.getString("status").equals("50000011")) {
                                    // Status 50000011 is delivered like a success when a result is
                                    // present; without one no message is sent and the callback is
                                    // not called.
                                    if (jsonObject.toString().contains("result")) {
                                        String values = jsonObject.getString("result");
                                        String content = Utils.decrypt(DES_KEY, values);
                                        Log.d("QB", content + "--content");

                                        Object o = gson.fromJson(content, jsonCallback.getType());

                                        Message msg = Message.obtain();
                                        msg.what = SUCCESS_RESULT;
                                        msg.obj = o;
                                        handler.sendMessage(msg);
                                    }
                                } else if (jsonObject.getString("status").equals("10000045")) {
                                    Message msg = Message.obtain();
                                    // No info is sent; handler supplies its own failure text.
                                    msg.what = RECHARGE_FAILURE;

                                    handler.sendMessage(msg);
                                } else if (jsonObject.getString("status").equals("30000002")) {
                                    Message msg = Message.obtain();
                                    msg.what = NO_QUICK_CARD;

                                    handler.sendMessage(msg);
                                } else if (jsonObject.getString("status").equals("20000008")) {
                                    // Status 20000008 passes the server's info straight to the
                                    // callback as the failure message.
                                    String info = jsonObject.getString("info");
                                    Message msg = Message.obtain();
                                    msg.what = PASSWORD_ERROR;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("info", info);

                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                } else if (jsonObject.getString("status").equals("10000056")) {
                                    // Status 10000056 forwards info the same way and also logs it.
                                    String info = jsonObject.getString("info");
                                    Log.d("QB", info + "--info");
                                    Message msg = Message.obtain();
                                    msg.what = NOT_ENOUGH;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("info", info);

                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                } else {
                                    // getString throws when "info" or "message" is absent, so a
                                    // reply lacking either key is reported as NET rather than
                                    // ERROR.
                                    String info = jsonObject.getString("info");
                                    if (info != null) {
                                        Log.d("QB", info + "--info");
                                    }

                                    String message = jsonObject.getString("message");
                                    if (message != null) {
                                        Log.d("QB", message + "--message");
                                    }
                                    Message msg = Message.obtain();
                                    msg.what = ERROR;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("info", info);

                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                }


                            } catch (Exception e) {
                                // Any exception in parsing, decryption or Gson conversion is
                                // reported as NET, which handler shows as a network toast.
                                Message msg = Message.obtain();
                                msg.what = NET;
                                handler.sendMessage(msg);
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
        });
    }

    /****
     * 解析带泛型的json map
     */

    public void post(String url, Map<String, String> map, Context context, final Type type) {
        // Same request as the untyped post, but the caller's Type drives Gson, so generic targets
        // such as a List of a model can be parsed; getIMEI is not called before the headers are
        // built.
        this.context = context;
        JSONObject jsonObject = new JSONObject(map);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());

        Request request = new Request.Builder()
                .url(Config.BASE_URL + url)

                .addHeader("source", "android")
                .addHeader("imei", DataUtils.getPreferences("key_imei", ""))
                .addHeader("deviceToken", DataUtils.getPreferences("key_imei", ""))
                .addHeader("token", DataUtils.getPreferences("token", ""))
                .post(body)
                .build();
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialog.dismissProgressDialog();
                if (jsonCallback != null) {
                    Message msg = Message.obtain();
                    msg.what = ONFAILURE;
                    Bundle bundle = new Bundle();
                    bundle.putString("ONFAILURE", e.toString());
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    if (jsonCallback != null) {
                        final String responseBody = response.body().string();
                        if (!TextUtils.isEmpty(responseBody)) {
                            try {

                                JSONObject jsonObject = new JSONObject(responseBody);
                                Log.d("QB", jsonObject.getString("status"));
                                if (jsonObject.getString("status").equals("00000000")) {


                                    if (!jsonObject.toString().contains("result")) {
                                        Message msg = Message.obtain();
                                        msg.what = SUCCESS_NO_RESULT;
                                        handler.sendMessage(msg);


                                    } else {
                                        String values = jsonObject.getString("result");
                                        String content = Utils.decrypt(DES_KEY, values);
                                        Log.d("QB", content + "--content");
                                        // type is the method argument captured by this callback,
                                        // used instead of jsonCallback.getType().
                                        Object o = gson.fromJson(content, type);

                                        Message msg = Message.obtain();
                                        msg.what = SUCCESS_RESULT;
                                        msg.obj = o;
                                        handler.sendMessage(msg);

                                    }


                                } else if (jsonObject.getString("status").equals("40000010")) {
                                    String info = jsonObject.getString("info");
                                    Message msg = Message.obtain();
                                    msg.what = TOKEN_ISNULL;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("info", info);

                                    msg.setData(bundle);
                                    handler.sendMessage(msg);

                                } else if (jsonObject.getString("status").equals("40000005")) {
                                    String info = jsonObject.getString("info");
                                    Message msg = Message.obtain();
                                    msg.what = TOKEN_OUT_DATE;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("info", info);

                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                } else if (jsonObject.getString("status").equals("40000013")) {
                                    String info = jsonObject.getString("info");
                                    Message msg = Message.obtain();
                                    msg.what = TOKEN_ERROR;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("info", info);

                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                } else  if (jsonObject.getString("status").equals("50000008")) {
                                    Message msg = Message.obtain();
                                    msg.what = NO_BID_RECORD;
                                    handler.sendMessage(msg);

                                }
                                else {
                                    // As in the untyped post, a missing "info" or "message" key
                                    // throws and ends in NET.
                                    String info = jsonObject.getString("info");
                                    if (info != null) {
                                        Log.d("QB", info + "--info");
                                    }

                                    String message = jsonObject.getString("message");
                                    if (message != null) {
                                        Log.d("QB", message + "--message");
                                    }
                                    Message msg = Message.obtain();
                                    msg.what = ERROR;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("info", info);
                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                }


                            } catch (Exception e) {
                                Message msg = Message.obtain();
                                msg.what = NET;
                                handler.sendMessage(msg);
                                e.printStackTrace();
                                e.printStackTrace();
                            }

                        }

                    }

                }


            }
        });
    }


    /****
     * 数据流下载文件
     *
     * @param url
     * @param context
     */
    public void downloadAsyn(String url, Context context) {
        // Shows a modal percentage dialog, streams the file to a fixed path while posting progress
        // messages, then opens the package installer on that file.
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select, null);
        builder = new Dialog(context, R.style.MyDialog3);
        builder.setTitle("");
        builder.setContentView(view);
        // Neither a touch outside nor the back key closes the dialog, so it stays open until
        // handler dismisses it on UPDATE or NET.
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(false);
        Window win = builder.getWindow();

        win.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        win.setAttributes(lp);
        builder.show();
        // Assigned before the request is enqueued, so progress messages find the label.
        include = (TextView) view.findViewById(R.id.gra);

        // url is used as given, with no base URL and no headers.
        Request request = new Request.Builder().url(url).build();

        getClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // Transport failure: NET dismisses the dialog and shows a toast; no JsonCallback
                // is involved.
                Message msg = Message.obtain();
                msg.what = NET;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) {
                InputStream is = null;
                // Reads in chunks of up to 2048 bytes; each chunk adds to DownedFileLength and
                // posts code 111, so a 4194304-byte file sends at least 2048 progress messages.
                byte[] buf = new byte[2048];

                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // Fixed target path, overwritten on each download; the FileOutputStream
                    // constructor throws if the QB directory does not exist, which ends in NET.
                    File file = new File("/sdcard/QB/qianbaofinance.apk");
                    fos = new FileOutputStream(file);
                    FileLength = response.body().contentLength();

                    // read returns -1 at the end of the stream; len is an instance field, shared
                    // by every download on this object.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        DownedFileLength = DownedFileLength + len;

                        Message msg = Message.obtain();
                        msg.what = 111;
                        handler.sendMessage(msg);
                    }
                    // The streams are closed here and again in finally; closing an already closed
                    // stream does nothing.
                    fos.flush();
                    fos.close();
                    is.close();

                    // UPDATE asks handler to close the dialog; the installer intent is started
                    // right after, from this worker thread.
                    Message msg = Message.obtain();
                    msg.what = UPDATE;
                    handler.sendMessage(msg);

                    String dirPath = "/sdcard/QB/qianbaofinance.apk";
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + dirPath),
                            "application/vnd.android.package-archive");
                    // NEW_TASK is required when startActivity is called on a Context that is not
                    // an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Uses the context parameter, not the field, so a later request on this
                    // instance does not change where the installer is started.
                    context.startActivity(intent);
                } catch (IOException e) {
                    Message msg = Message.obtain();
                    msg.what = NET;
                    handler.sendMessage(msg);
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {

                    }

                }
            }
        });
    }

    /****
     * 主页重新登陆
     *
     * @param url
     * @param map
     * @param context
     */

    public void postHomeFragment(String url, Map<String, String> map, Context context) {
        // Home screen variant: token statuses reach the callback as ordinary failures, with no
        // session reset and no LoginActivity.
        this.context = context;
        JSONObject jsonObject = new JSONObject(map);
        QianbaoApp.getInstance().getIMEI();
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());

        Request request = new Request.Builder()
                .url(Config.BASE_URL + url)

                .addHeader("source", "android")
                .addHeader("imei", DataUtils.getPreferences("key_imei", ""))
                .addHeader("deviceToken", DataUtils.getPreferences("key_imei", ""))
                .addHeader("token", DataUtils.getPreferences("token", ""))
                .post(body)
                .build();
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                MyDialog.dismissProgressDialog();
                if (jsonCallback != null) {
                    Message msg = Message.obtain();
                    msg.what = ONFAILURE;
                    Bundle bundle = new Bundle();
                    bundle.putString("ONFAILURE", e.toString());
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }


            }

            @Override
            public void onResponse(Response response) throws IOException {

                if (response.isSuccessful()) {
                    if (jsonCallback != null) {
                        String responseBody = response.body().string();

                        if (!TextUtils.isEmpty(responseBody)) {

                            try {

                                JSONObject jsonObject = new JSONObject(responseBody);
                                // status is stored and logged, but the comparisons below call
                                // getString again.
                                String status = jsonObject.getString("status");
                                Log.d("QB", status);
                                if (jsonObject.getString("status").equals("00000000")) {


                                    if (!jsonObject.toString().contains("result")) {
                                        Message msg = Message.obtain();
                                        msg.what = SUCCESS_NO_RESULT;
                                        handler.sendMessage(msg);


                                    } else {
                                        String values = jsonObject.getString("result");
                                        String content = Utils.decrypt(DES_KEY, values);
                                        Log.d("QB", content + "--content");

                                        Object o = gson.fromJson(content, jsonCallback.getType());

                                        Message msg = Message.obtain();
                                        msg.what = SUCCESS_RESULT;
                                        msg.obj = o;
                                        handler.sendMessage(msg);

                                    }


                                } else if (jsonObject.getString("status").equals("40000010") || jsonObject.getString("status").equals("40000013")) {

                                    // 40000010 and 40000013 both produce the same literal message
                                    // "40000010", so the callback cannot tell them apart.
                                    Message msg = Message.obtain();
                                    msg.what = HOME_FRAGMENT_TOKEN;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("info", "40000010");

                                    msg.setData(bundle);
                                    handler.sendMessage(msg);


                                }
                                //重新登录
                                else if (jsonObject.getString("status").equals("40000005")) {
                                    // 40000005 uses the same message code but passes the server's
                                    // info text, so the caller sees different text for this
                                    // status.
                                    String info = jsonObject.getString("info");
                                    Message msg = Message.obtain();
                                    msg.what = HOME_FRAGMENT_TOKEN;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("info", info);

                                    msg.setData(bundle);
                                    handler.sendMessage(msg);

                                } else {
                                    // Other statuses go to ERROR as in post, and a missing "info"
                                    // or "message" key ends in NET.
                                    String info = jsonObject.getString("info");
                                    if (info != null) {
                                        Log.d("QB", info + "--info");
                                    }

                                    String message = jsonObject.getString("message");
                                    if (message != null) {
                                        Log.d("QB", message + "--message");
                                    }
                                    Message msg = Message.obtain();
                                    msg.what = ERROR;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("info", info);

                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                }


                            } catch (Exception e) {
                                Message msg = Message.obtain();
                                msg.what = NET;
                                handler.sendMessage(msg);
                                e.printStackTrace();
                            }

                        }
                    }

                }


            }
        });
    }


    /*****
     * 加密
     */

    public Map<String, String> getJsonMap(Map<String, String> map) {
        // Serializes map to JSON, encrypts it with DES_KEY and returns a new map whose only key is
        // "content"; if encryption throws, the exception is printed and "content" maps to null.
        Map<String, String> stringMap;
        JSONObject jsonObject = new JSONObject(map);

        String str = null;
        try {
            str = Utils.encrypt(DES_KEY, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        stringMap = new HashMap<>();
        stringMap.put("content", str);
        return stringMap;
    }

    /**
     * Same as getJsonMap but for Object values; JSONObject serializes numbers, booleans and nested
     * maps or lists in place, so {"amount": 100} becomes the text {"amount":100} before
     * encryption.
     */
    public Map<String, String> getMap(Map<String, Object> map) {
        Map<String, String> stringMap = null;
        JSONObject jsonObject = new JSONObject(map);

        String str = null;
        try {
            str = Utils.encrypt(DES_KEY, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        stringMap = new HashMap<>();
        stringMap.put("content", str);
        return stringMap;

    }


}
