package cn.valsavel.zhihuishiyaojian.fuctions.qunyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.QunYanFoodModel;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.MyApplication;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.DateUtil;
import cn.valsavel.zhihuishiyaojian.utils.view.photoview.LEPhotoView;

/** Shared steps of the 群宴 tests: users, filings made through the app's HTTP layer, dialogs. */
final class QunYanTests {
    static final String OFFICE = "13800000005", HELPER = "13800000006";

    private QunYanTests() {
    }

    /** Logs in from a logged-out state (past xUtils' 300 ms click guard), as the app offers log-in only then. */
    static void login(String phone) {
        click(new View(RuntimeEnvironment.getApplication()));
        TestSupport.consent();
        MyApplication.getInstance().setLogin(false);
        TestSupport.login(phone, "123456");
    }



    static JSONObject obj(String path, Object... kv) {
        return JSON.parseObject(JSON.toJSONString(call(false, path, kv).data));
    }

    static String today() {
        return DateUtil.getCurrentTime("yyyy-MM-dd");
    }

    /** Files a complete banquet (东城区, meal on the given day) as the logged-in user; its partId. */
    static int file(String name, String day) {
        List<QunYanFoodModel> foods = JSON.parseArray(JSON.toJSONString(call(false, "partmgrPartInfo/foodSourceList").data),
                QunYanFoodModel.class);
        for (QunYanFoodModel f : foods) f.sourceList.get(0).sourceStatus = 1;
        ResultBean r = call(true, "partmgrPartInfo/save", "organizerName", name, "organizerPhone", "13900000000",
                "countyCode", "510502000000", "streetCode", "510502001000", "address", "8组1号", "eatType", "27_000001",
                "eatNum", "50", "eatTimeStr", day + " 00:00", "undertakeType", "28_000002", "undertakeName", "吴厨师",
                "undertakePhone", "13800000008", "sourceWater", "29_000001", "disinfectMethod", "30_000001",
                "isToxicHarmful", 0, "description", "", "foodResourceList", foods, "menuImgList", List.of(16));
        assertTrue(r.msg, r.success);
        return (Integer) ((Map<?, ?>) r.data).get("partId");
    }

    /** xUtils drops a click within 300 ms of the one before. */
    static void click(View v) {
        try {
            Thread.sleep(320);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        v.performClick();
    }

    /** The message of the latest toast, after waiting for it. */
    static void toast(String text) {
        try {
            TestSupport.waitFor("the message " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; shown instead: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("a dialog shows", d != null && d.isShowing());
        return d;
    }

    /** Chooses a row of the app's pop list (MyUtil.showPopList) and confirms it. */
    static void pick(int position) {
        Dialog d = dialog();
        ((ListView) d.findViewById(R.id.list_lv)).performItemClick(null, position, position);
        d.findViewById(R.id.ok_tv).performClick();
    }

    /** Confirms the shown picker (date/time) or the app's alert. */
    static void ok() {
        Dialog d = dialog();
        if (d.findViewById(R.id.sure_button) != null) {
            d.findViewById(R.id.sure_button).performClick();
        } else {
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** Adds a photo through the view's add cell and the gallery, as the host hands the picked file back. */
    static void addPhoto(Activity activity, LEPhotoView view) throws Exception {
        int before = view.getImageList().size();
        ((GridView) view.getChildAt(0)).performItemClick(null, before, before);
        shadowOf((AlertDialog) dialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri png = Uri.fromFile(new File("src/main/res/mipmap-xxhdpi/ywc.png").getAbsoluteFile());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png));
        TestSupport.waitFor("the upload", () -> view.getImageList().size() == before + 1);
        assertTrue(view.getImageList().get(before).imgId > 0);
    }

    /** A row as its adapter builds it (binding its buttons). */
    static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** One request through the app's HTTP layer as the stored user. */
    static ResultBean call(boolean post, String path, Object... kv) {
        return TestSupport.call(post, path, kv);
    }
}
