package cn.valsavel.zhihuishiyaojian.fuctions.my;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;
import com.alibaba.fastjson.JSONObject;
import java.nio.file.*;
import java.util.*;
import org.robolectric.shadows.*;
import cn.valsavel.zhihuishiyaojian.*;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.MyApplication;
import cn.valsavel.zhihuishiyaojian.utils.http.*;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

/** Shared steps of the 我的 tests. */
public final class MyTests {
    public static final String OFFICE = "13800000005";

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



    public static String uid() {
        return MyUtil.getUserBeanInDb().userId;
    }

    /** The logged-in user applies as a flow cook in the office's county (set up through the server). */
    public static void apply(String name) {
        call(true, "customer/updateFromApp", "custName", name, "idNumber", "11010519491231002X", "countyCode", "510502000000",
                "streetCode", "510502001000", "headPortrait", 20);
        call(true, "myFlowCookInfo/commitAuth", "headPortrait", 20, "nickName", "厨师", "phone", "13900000000", "custName", name,
                "idNumber", "11010519491231002X", "countyCode", "510502000000", "streetCode", "510502001000", "licenceImg01", 22);
    }

    /** The office decides on the user's application through the server; logs the user in again. */
    public static void decide(String phone, String userId, String status) {
        login(OFFICE);
        JSONObject c = (JSONObject) call(false, "myFlowCookInfo/detail", "userId", userId).data;
        call(true, "myFlowCookCheck/save", "cookId", c.get("cookId"), "chkStatus", status, "chkOpinion", "照片模糊");
        login(phone);
    }

    /** Logs in from a logged-out state (the app offers log-in only then). */
    public static void login(String phone) {
        TestSupport.consent();
        MyApplication.getInstance().setLogin(false);
        pause();
        TestSupport.login(phone, "123456");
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

    public static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Scrolls the list to its end, then pulls the refresh layout up (a load-more). */
    public static void pullUp(ListView list, View layout) {
        list.setSelection(list.getCount() - 1);
        TestSupport.waitFor("the end of the list", () -> !list.canScrollVertically(1));
        long t = android.os.SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}};
        for (int[] m : moves) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
    }

    public static void tap(AdapterView<?> list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    /** One request through the app's HTTP layer as the stored user. */
    public static ResultBean call(boolean post, String path, Object... kv) {
        return TestSupport.call(post, path, kv);
    }
}
