package cn.valsavel.zhihuishiyaojian.fuctions.my;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.MyApplication;
import cn.valsavel.zhihuishiyaojian.utils.http.HttpUtil;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;

/** Shared steps of the 我的 tests. */
public final class MyTests {
    private MyTests() {
    }

    public static void waitToast(String text) {
        TestSupport.waitFor("the message " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
    }

    /** Taps the confirm button of the app's alert (MyUtil.showSyjAlert). */
    public static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a confirm alert shows", d);
        d.findViewById(R.id.sure_button).performClick();
        TestSupport.waitFor("the alert to close", () -> !d.isShowing());
    }

    /** One request through the app's HTTP layer, as the stored user; waits for the reply. */
    public static ResultBean call(boolean post, String path, Object... kv) {
        Map<String, Object> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put((String) kv[i], kv[i + 1]);
        ResultBean[] out = new ResultBean[1];
        MyHttpListener l = new MyHttpListener(RuntimeEnvironment.getApplication(), false) {
            @Override
            public void onRes(ResultBean r) {
                out[0] = r;
            }
        };
        HttpUtil http = HttpUtil.getInstance(RuntimeEnvironment.getApplication());
        if (post) http.post(path, p, l); else http.get(path, p, l);
        TestSupport.waitFor(path, () -> out[0] != null);
        return out[0];
    }

    /** Registers a new ordinary user with the SMS code the stand-in writes to its outbox; logs in. */
    public static String newUser() throws Exception {
        TestSupport.consent();
        TestSupport.backendUp();
        String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100_000_000L);
        call(false, "code/sms", "mobile", phone);
        List<String> sent = Files.readAllLines(Paths.get("/tmp/syj-sms-outbox.txt"));
        String code = null;
        for (String line : sent) if (line.startsWith(phone + " ")) code = line.substring(phone.length() + 1).trim();
        ResultBean r = call(true, "auth/regist", "phone", phone, "password", "123456", "smsCode", code);
        if (!r.success) throw new AssertionError("registering " + phone + ": " + r.msg);
        login(phone);
        return phone;
    }

    /** Logs in from a logged-out state, as the app only offers log-in then. */
    public static void login(String phone) {
        TestSupport.consent();
        MyApplication.getInstance().setLogin(false);
        pause();
        try {
            TestSupport.login(phone, "123456");
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (last message: " + ShadowToast.getTextOfLatestToast() + ")");
        }
    }

    private static void pause() {
        try {
            Thread.sleep(320);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A tap; xUtils drops a click that comes within 300 ms of the one before. */
    public static void click(View v) {
        pause();
        v.performClick();
    }

    public static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("a screen opens", i);
        return i;
    }

    public static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    /** The row view of an AdapterView as its adapter builds it. */
    public static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static void tap(AdapterView<?> list, int position) {
        list.performItemClick(row(list, position), position, position);
    }
}
