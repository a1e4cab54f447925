package cn.valsavel.zhihuishiyaojian;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.valsavel.zhihuishiyaojian.fuctions.login.LoginActivity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.MyApplication;
import cn.valsavel.zhihuishiyaojian.utils.http.HttpUtil;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;

/** What the tests share: the stored consent, waiting on the backend stand-in, logging in as a user does. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Agrees to the protocol as WelcomeActivity does, so that the database and SDKs are set up, and starts
     * logged out (xUtils keeps its open database across the tests of one run).
     */
    public static void consent() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("protocolPop", Context.MODE_PRIVATE).edit().putInt("protocolPop", 1).commit();
        MyApplication.getInstance().initData();
        MyApplication.getInstance().setLogin(false);
    }

    /** Runs the main looper until the condition holds, letting the HTTP threads answer meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the backend stand-in answers on its port. */
    public static void backendUp() {
        waitFor("the backend stand-in on port 8440", () -> {
            try (Socket socket = new Socket("127.0.0.1", 8440)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Clicks a view; xUtils drops an @Event click that comes within 300 ms (real time) of the one before. */
    public static void click(android.view.View view) {
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        view.performClick();
    }

    /** Logs in through the real LoginActivity with the given phone and password. */
    public static void login(String phone, String password) {
        consent();
        backendUp();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.username_et)).setText(phone);
        ((EditText) activity.findViewById(R.id.password_et)).setText(password);
        click(activity.findViewById(R.id.login_button));
        waitFor("the log-in of " + phone, () -> MyApplication.getInstance().isLogin);
        controller.pause().stop().destroy();
    }

    /** One request through the app's HTTP layer as the stored user (key, value, ...); waits for the reply. */
    public static ResultBean call(boolean post, String path, Object... kv) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put((String) kv[i], kv[i + 1]);
        }
        ResultBean[] out = new ResultBean[1];
        MyHttpListener listener = new MyHttpListener(RuntimeEnvironment.getApplication(), false) {
            @Override
            public void onRes(ResultBean result) {
                out[0] = result;
            }
        };
        HttpUtil http = HttpUtil.getInstance(RuntimeEnvironment.getApplication());
        if (post) {
            http.post(path, params, listener);
        } else {
            http.get(path, params, listener);
        }
        waitFor(path, () -> out[0] != null);
        return out[0];
    }

    /** Registers a new ordinary user with the SMS code the stand-in writes to its outbox, then logs in. */
    public static String newUser() throws Exception {
        consent();
        backendUp();
        String phone = "137" + String.format("%08d", (System.nanoTime() / 1000) % 100_000_000L);
        call(false, "code/sms", "mobile", phone);
        String code = null;
        for (String line : Files.readAllLines(Paths.get("/tmp/syj-sms-outbox.txt"))) {
            if (line.startsWith(phone + " ")) {
                code = line.substring(phone.length() + 1).trim();
            }
        }
        ResultBean registered = call(true, "auth/regist", "phone", phone, "password", "123456", "smsCode", code);
        if (!registered.success) {
            fail("registering " + phone + ": " + registered.msg);
        }
        login(phone, "123456");
        return phone;
    }
}
