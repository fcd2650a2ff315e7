/*
 * Drives LoginRequest calls against the local test server and checks what reaches a JsonCallback:
 * a decoded model on success, a list of models through the plain post, failures the server
 * reports, and a network failure. Every callback writes its arguments into the reply array, and
 * await polls slot 2, so slot 2 must be null before each request. The failure test clears it
 * between its three requests. The server is started once for the whole class.
 */
package com.rentato.qianbaofinance;

import com.google.gson.reflect.TypeToken;
import com.rentato.qianbaofinance.config.Config;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.LoginRequest;
import com.rentato.qianbaofinance.model.BannerModel;
import com.rentato.qianbaofinance.model.SplashModel;
import com.squareup.okhttp.Request;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's protocol: requests through http/BaseRequest to the server stand-in and back through JsonCallback. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    /**
     * Slots hold status, model and message in that order. JUnit builds a new instance for each
     * test method, so every test starts with a fresh, all-null array.
     */
    private final Object[] reply = new Object[3];

    /**
     * Static and run once before the first test, so all three tests share one server.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /**
     * The callback expects a SplashModel. onError stores the string "error" in slot 0, so a
     * network failure can be told apart from a false status, which is a Boolean.
     */
    private LoginRequest request() {
        LoginRequest request = new LoginRequest(RuntimeEnvironment.getApplication());
        request.setCallback(new JsonCallback<SplashModel>() {
            @Override
            public void onResponse(boolean status, SplashModel data, String message) {
                reply[0] = status;
                reply[1] = data;
                reply[2] = message;
            }

            @Override
            public void onError(Request request, String errorMsg) {
                reply[0] = "error";
                reply[2] = errorMsg;
            }
        });
        return request;
    }

    private void await() {
        // Passes only once slot 2 is non-null within 10 seconds. A response whose message is null
        // therefore fails here even when the status is true.
        assertTrue("no reply", AppRun.idleUntil(() -> reply[2] != null, 10000));
    }

    @Test
    public void aRequestIsAnsweredWithTheDecryptedModel() {
        request().getsplash("01");
        await();
        // Compared with Boolean true, so the "error" marker from onError also fails this check.
        assertEquals(true, reply[0]);
        assertTrue(((SplashModel) reply[1]).getImgUrl().startsWith(AppRun.server.baseUrl() + "/img/"));
    }

    /** A callback for a list of models, given to the plain post, gets the models themselves. */
    @Test
    public void aListCallbackGetsItsModels() {
        LoginRequest request = new LoginRequest(RuntimeEnvironment.getApplication());
        // A separate callback typed by a list; the instanceof check at the end fails if element 0
        // is of any other type, and the assertion message prints that element.
        request.setCallback(new JsonCallback<List<BannerModel>>() {
            @Override
            public void onResponse(boolean status, List<BannerModel> data, String message) {
                reply[1] = data.get(0);
                reply[2] = message;
            }

            @Override
            public void onError(Request request, String errorMsg) {
                reply[2] = errorMsg;
            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("position", "1");
        map.put("imgType", "03");
        map.put("fpProductType", "");
        request.post("/api/p/v2/fp/getBanner", request.getJsonMap(map), RuntimeEnvironment.getApplication());
        await();
        assertTrue(String.valueOf(reply[1]), reply[1] instanceof BannerModel);
    }

    @Test
    public void failuresReachTheCallback() throws Exception {
        // A wrong password for a known member must arrive through onResponse with status false and
        // no model, not through onError.
        request().login("13800000001", "wrong123");
        await();
        assertEquals(false, reply[0]);
        assertNull(reply[1]);
        assertEquals("登录密码错误", reply[2]);

        // the typed post, which the list screens use, hands the error's info on too
        reply[2] = null;
        LoginRequest typed = request();
        // This overload takes a Type; the anonymous TypeToken subclass keeps List<SplashModel> at
        // runtime. The path is one the server does not know.
        typed.post("/api/p/v2/fp/noSuchCall", typed.getJsonMap(new HashMap<String, String>()),
                RuntimeEnvironment.getApplication(), new TypeToken<List<SplashModel>>() {
                }.getType());
        await();
        assertEquals(false, reply[0]);
        assertEquals("接口不存在", reply[2]);

        int closedPort;
        // Port 0 lets the system choose a free port, and try-with-resources closes the socket, so
        // nothing listens on that port when the request below is sent.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // BASE_URL is a mutable static read by the next request, so this connection fails and the
        // message arrives through onError.
        Config.BASE_URL = "http://127.0.0.1:" + closedPort;
        reply[2] = null;
        request().getsplash("01");
        await();
        assertEquals("error", reply[0]);
        assertEquals("网络异常，请稍后重试", reply[2]);
    }
}
