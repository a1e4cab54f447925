package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.view.LESearchView;
import cn.valsavel.zhihuishiyaojian.utils.view.photoview.LEPhotoView;

/** Steps the store and inspection tests share. */
public final class StoreSupport {
    private StoreSupport() {
    }

    public static void login(String phone) throws InterruptedException {
        Thread.sleep(320); // xUtils drops a click within 300 ms of the last
        TestSupport.login(phone, "123456");
    }



    public static JSONObject detail(int id) {
        return (JSONObject) call(false, "myCateringEnterprise/detail", "cateringEnterpriseId", id).data;
    }

    /** A store of the user in 东城区, its three review steps done, not committed. */
    public static int newStore(String name) {
        ResultBean r = call(true, "myCateringEnterprise/saveLicence", "enterpriseId", 1, "cateringEnterpriseName", "好味道餐饮有限公司",
                "legalPersonName", "刘一", "legalPersonPhone", "139",
                "licenceImgList", Arrays.asList("l1.png"), "permitImgList", Arrays.asList("p1.png", "p2.png"));
        int id = ((JSONObject) r.data).getIntValue("cateringEnterpriseId");
        call(true, "myCateringEnterprise/saveStore", "cateringEnterpriseId", id, "storeName", name, "contacts", "刘一", "telphone",
                "0830-1", "bizTime1", "09:00", "bizTime2", "21:00", "countyCode", "510502000000", "streetCode", "510502001000",
                "address", "东关街1号", "summary", "小店");
        call(true, "myCateringEnterprise/saveSecurity", "cateringEnterpriseId", id);
        return id;
    }

    public static Intent intent(Class<?> cls, Object... kv) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int k = 0; k < kv.length; k += 2) {
            String key = (String) kv[k];
            Object v = kv[k + 1];
            if (v instanceof Integer) i.putExtra(key, (int) (Integer) v);
            else if (v instanceof Boolean) i.putExtra(key, (boolean) (Boolean) v);
            else if (v instanceof String) i.putExtra(key, (String) v);
            else i.putExtra(key, (Serializable) v);
        }
        return i;
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next screen an Activity asked for, of the given class. */
    public static Intent next(Activity from, Class<?> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Starts the screen an Activity asked for, with its extras. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return start(cls, next(from, cls));
    }

    /** Hands a finished screen's result back to the screen that started it. */
    public static void returnTo(Activity parent, Activity child) {
        TestSupport.waitFor(child.getClass().getSimpleName() + " to finish", child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    public static void toast(String text) {
        TestSupport.waitFor("the message " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
    }

    /** A tap after the replies so far; xUtils drops a click within 300 ms of the last. */
    public static void click(Activity a, int id) {
        try {
            Thread.sleep(320);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        TestSupport.waitFor("idle", () -> true);
        a.findViewById(id).performClick();
        TestSupport.waitFor("idle", () -> true);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static View row(RecyclerView rv, int i) {
        TestSupport.waitFor("row " + i, () -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    public static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Scrolls a list (inside a refresh layout) to its end and pulls up. */
    public static void pullUp(Activity a, ListView lv) {
        lv.setSelection(lv.getAdapter().getCount() - 1);
        TestSupport.waitFor("idle", () -> true);
        View v = a.findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    /** Types a key into a search box and presses Enter. */
    public static void search(LESearchView v, String key) {
        v.search_edit_text.setText(key);
        v.search_edit_text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Taps OK on the app's alert (MyUtil.showSyjAlert). */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_button).performClick();
    }

    /** Marks a row of the app's pick list (MyUtil.showPopList) and taps OK. */
    public static void pick(int position) {
        Dialog d = ShadowDialog.getLatestDialog();
        tap((ListView) d.findViewById(R.id.list_lv), position);
        d.findViewById(R.id.ok_tv).performClick();
    }

    /** Adds a photo as a user does: the add cell, "从相册选择", the gallery's answer, the upload. */
    public static void addPhoto(Activity a, LEPhotoView view) throws Exception {
        int before = view.getImageList().size();
        GridView grid = (GridView) view.getChildAt(0);
        tap(grid, grid.getAdapter().getCount() - 1);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File f = File.createTempFile("photo", ".jpg");
        Files.write(f.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3});
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        TestSupport.waitFor("the photo upload", () -> view.getImageList().size() == before + 1);
    }

    /** One request through the app's HTTP layer as the stored user. */
    public static ResultBean call(boolean post, String path, Object... kv) {
        return TestSupport.call(post, path, kv);
    }
}
