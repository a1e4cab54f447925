/*
 * Drives QunYanGuideActivity under Robolectric, with the backend reached through the app's HTTP
 * layer via QunYanTests. Each test logs in as a role and opens the activity with a partId in the
 * "id" extra. It then waits for the asynchronous checklist, saved record or alert, acts on the
 * views, and checks the screen and, where it submits, the server's detail record. The first test
 * makes and assigns its own filing before guiding it. The other tests rely on filings 2 and 3
 * already existing on the backend, and on 99999 not existing.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.qunyan;

import static cn.valsavel.zhihuishiyaojian.TestSupport.newUser;
import static cn.valsavel.zhihuishiyaojian.fuctions.qunyan.QunYanTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.adapter.QunYanHomeListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.QunYanGuidePointModel;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.QunYanModel;
import cn.valsavel.zhihuishiyaojian.utils.view.photoview.LEPhotoView;

@RunWith(RobolectricTestRunner.class)
public class QunYanGuideActivityTest {
    /**
     * Replaced by every open(), so text(), points() and alert() always read the most recently
     * opened screen.
     */
    private QunYanGuideActivity activity;

    private void open(int partId) {
        // setup() runs the create, start and resume steps, so the detail request is already sent
        // when this returns; its answer lands later, which is why callers poll with waitFor.
        activity = Robolectric.buildActivity(QunYanGuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QunYanGuideActivity.class).putExtra("id", partId)).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ListView points() {
        return activity.findViewById(R.id.list_lv);
    }

    /** The alert of the app (MyUtil.showSyjAlert) with its message. */
    private void alert(String message) {
        // Both the null checks and the exact text match are needed: the latest dialog may not
        // exist yet, or may be a different dialog with no subtitle_tv. Once the match holds, ok()
        // confirms it so the next alert can be told apart.
        TestSupport.waitFor("the alert " + message, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && dialog().findViewById(R.id.subtitle_tv) != null
                && message.equals(((TextView) dialog().findViewById(R.id.subtitle_tv)).getText().toString()));
        ok();
    }

    @Test
    public void guideChecksPhotoAndAddressThenSubmits() throws Exception {
        newUser();
        // The meal day is today because guidanceBeforeTheMealDayIsRefused shows a later meal day
        // blocks guidance.
        int id = file("指导宴", today());
        login(OFFICE);
        // Assigning takes the OFFICE login, and the guidance date is set to today as well.
        assertTrue(call(true, "partmgrPartCheck/assignInstructor", "partId", id, "userId", "1006",
                "guidanceTimeStr", today()).success);
        login(HELPER);
        open(id);
        // Eight checklist points appearing also proves the detail answer has arrived and been
        // bound.
        TestSupport.waitFor("the checklist", () -> points().getAdapter().getCount() == 8);
        assertEquals("孙协管", text(R.id.name_et));
        String time = text(R.id.time_et);
        // time_et is prefilled to minute precision; it is kept to check the guidance list later
        // shows the same value.
        assertTrue(time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.submit_button).getVisibility());

        // Submit validates in order: first the photo, then the address. Each click goes through
        // QunYanTests.click, which sleeps past the 300 ms click guard.
        click(activity.findViewById(R.id.submit_button));
        toast("请上传现场照片");
        addPhoto(activity, activity.findViewById(R.id.photo_view));
        click(activity.findViewById(R.id.submit_button));
        toast("请获取当前地址");
        click(activity.findViewById(R.id.address_bt));
        TestSupport.waitFor("the address", () -> "示例市东城区东关街1号".equals(text(R.id.address_et)));

        // row() builds a fresh row view through the adapter. Checking its radio writes isYes = 1
        // into the adapter's model, and the next line reads that model back.
        View first = row(points(), 0);
        ((RadioButton) first.findViewById(R.id.yes_rb)).setChecked(true);
        assertEquals(1, ((QunYanGuidePointModel) points().getAdapter().getItem(0)).isYes);
        ((EditText) activity.findViewById(R.id.other_info_et)).setText("留样齐全");
        click(activity.findViewById(R.id.submit_button));
        toast("指导成功");
        assertTrue(activity.isFinishing());

        JSONObject d = obj("partmgrPartCheck/detail", "partId", id);
        assertEquals("25_000002", d.getString("guideStatus"));
        // The checked first point is stored as 1 and the untouched second as 0, so unanswered
        // points are submitted as 0.
        assertEquals(1, d.getIntValue("isPollutant"));
        assertEquals(0, d.getIntValue("isSanitary"));
        assertEquals("示例市东城区东关街1号", d.getString("chkAddress"));
        assertEquals("留样齐全", d.getString("description"));
        assertEquals(1, d.getJSONArray("imageNames").size());
        // mList and type are set by hand, and type 2 makes getView bind rows in the guidance
        // layout that shows guide_time_tv.
        QunYanHomeListAdapter guided = new QunYanHomeListAdapter(activity); // as the 群宴指导 list fills it
        guided.mList = JSON.parseArray(JSON.toJSONString(call(false, "partmgrPartCheck/guideList", "name", "指导宴").data), QunYanModel.class);
        guided.type = 2;
        // Expects the name search to return this filing first.
        assertEquals(id, guided.mList.get(0).partId);
        assertEquals("指导时间：" + time, ((TextView) guided.getView(0, null, points()).findViewById(R.id.guide_time_tv)).getText().toString());

        // Reopening the same partId after submitting loads the saved answers instead of a blank
        // checklist.
        open(id);
        TestSupport.waitFor("the saved guidance", () -> "示例市东城区东关街1号".equals(text(R.id.address_et)));
        assertTrue(((RadioButton) row(points(), 0).findViewById(R.id.yes_rb)).isChecked());
        assertTrue(((RadioButton) row(points(), 1).findViewById(R.id.no_rb)).isChecked());
    }

    @Test
    public void guidanceBeforeTheMealDayIsRefused() {
        login(HELPER);
        // Filing 2's meal day lies ahead, so the alert shows on open and again on every submit.
        open(2);
        alert("未到群宴指导时间");
        click(activity.findViewById(R.id.submit_button));
        alert("未到群宴指导时间");
        // The refused submit left the stored guideStatus at 25_000001.
        assertEquals("25_000001", obj("partmgrPartCheck/detail", "partId", 2).getString("guideStatus"));
    }

    @Test
    public void submitWithoutTheDetailDoesNothing() {
        login(HELPER);
        open(99999); // no such filing: the detail is refused
        click(activity.findViewById(R.id.submit_button));
        // With no detail loaded, submit neither alerts nor finishes the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void doneGuidanceIsShownReadOnly() {
        login(HELPER);
        // Filing 3 is already guided, so the screen shows its saved values read-only.
        open(3);
        TestSupport.waitFor("the saved guidance", () -> "东城区新华街道3组9号".equals(text(R.id.address_et)));
        assertEquals("2024-05-01 10:30", text(R.id.time_et));
        assertEquals("现场指导完成，留样规范。", text(R.id.other_info_et));
        assertEquals(View.GONE, activity.findViewById(R.id.submit_button).getVisibility());
        assertFalse(activity.findViewById(R.id.address_et).isEnabled());
        View r = row(points(), 6);
        assertTrue(((RadioButton) r.findViewById(R.id.no_rb)).isChecked());
        assertFalse(r.findViewById(R.id.yes_rb).isEnabled());
        assertTrue(((RadioButton) row(points(), 0).findViewById(R.id.yes_rb)).isChecked());
        // Position 6 maps to the key isStorageFreezer, tying checklist order to the detail fields.
        assertEquals("isStorageFreezer", ((QunYanGuidePointModel) points().getAdapter().getItem(6)).key);
        assertEquals(1, ((LEPhotoView) activity.findViewById(R.id.photo_view)).getImageList().size());
    }
}
