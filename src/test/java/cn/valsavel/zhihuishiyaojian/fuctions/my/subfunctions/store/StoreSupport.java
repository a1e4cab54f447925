package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.MyApplication;
import cn.valsavel.zhihuishiyaojian.utils.http.HttpUtil;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.view.photoview.LEPhotoView;

/** Steps the store and inspection tests share. */
public final class StoreSupport {
    private StoreSupport() {
    }

    public static void login(String phone) {
        TestSupport.consent();
        MyApplication.getInstance().setLogin(false);
        TestSupport.login(phone, "123456");
    }

    /** Registers a fresh ordinary user (SMS code from the stand-in's outbox) and logs in. */
    public static String newUser() throws Exception {
        TestSupport.consent();
        TestSupport.backendUp();
        String phone = "137" + String.format("%08d", (System.nanoTime() / 1000) % 100_000_000L);
        call(false, "code/sms", "mobile", phone);
        String code = null;
        for (String line : Files.readAllLines(Paths.get("/tmp/syj-sms-outbox.txt"))) {
            if (line.startsWith(phone + " ")) code = line.substring(phone.length() + 1).trim();
        }
        call(true, "auth/regist", "phone", phone, "password", "123456", "smsCode", code);
        login(phone);
        return phone;
    }

    /** One request through the app's HTTP layer as the logged-in user. */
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

    public static JSONObject detail(int id) {
        return (JSONObject) call(false, "myCateringEnterprise/detail", "cateringEnterpriseId", id).data;
    }

    /** A store of the logged-in user with the three review steps done (東城区), not yet committed. */
    public static int newStore(String name) {
        ResultBean r = call(true, "myCateringEnterprise/saveLicence", "enterpriseId", 1, "cateringEnterpriseName", "好味道餐饮有限公司",
                "legalPersonName", "刘一", "legalPersonPhone", "13900000000");
        int id = ((JSONObject) r.data).getIntValue("cateringEnterpriseId");
        call(true, "myCateringEnterprise/saveStore", "cateringEnterpriseId", id, "storeName", name, "contacts", "刘一", "telphone",
                "0830-1", "bizTime1", "09:00", "bizTime2", "21:00", "countyCode", "510502000000", "streetCode", "510502001000",
                "address", "东关街1号", "summary", "小店");
        call(true, "myCateringEnterprise/saveSecurity", "cateringEnterpriseId", id);
        return id;
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the screen an Activity asked for, with the same extras. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen opens", i);
        org.junit.Assert.assertEquals(cls.getName(), i.getComponent().getClassName());
        return start(cls, i);
    }

    public static void toast(String text) {
        TestSupport.waitFor("the message " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
    }

    /** A tap; xUtils drops a click that comes within 300 ms of the one before. */
    public static void click(View v) {
        try {
            Thread.sleep(320);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        TestSupport.waitFor("idle", () -> true);
        v.performClick();
        TestSupport.waitFor("idle", () -> true);
    }

    public static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps OK on the app's alert (MyUtil.showSyjAlert). */
    public static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.sure_button).performClick();
    }

    /** Marks a row of the app's pick list (MyUtil.showPopList / showDictPopList) and taps OK. */
    public static void pick(int position) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView l = d.findViewById(R.id.list_lv);
        l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
        d.findViewById(R.id.ok_tv).performClick();
    }

    public static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Adds a gallery photo through the photo view as a user does: add cell, "从相册选择", the picker's answer, the upload. */
    public static void addPhoto(Activity a, LEPhotoView view) throws Exception {
        int before = view.getImageList().size();
        GridView grid = (GridView) view.getChildAt(0);
        tap(grid, grid.getAdapter().getCount() - 1);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        org.junit.Assert.assertEquals(Intent.ACTION_PICK, pick.getAction());
        File f = File.createTempFile("photo", ".jpg");
        Files.write(f.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3});
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        TestSupport.waitFor("the photo upload", () -> view.getImageList().size() == before + 1);
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    public static void returnTo(Activity parent, Activity child) {
        TestSupport.waitFor(child.getClass().getSimpleName() + " to finish", child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The result an Activity set before finishing. */
    public static Intent result(Activity a) {
        org.junit.Assert.assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    public static List<?> list(ResultBean r) {
        return (List<?>) r.data;
    }
}
