/*
 * Tests the store detail screen as a supervisor uses it. rejectAndPassEntry creates two stores
 * under a new user and submits both for review. It then switches to a supervisor, rejects one with
 * a reason and passes the other, checking each decision on the server through detail(). Finally it
 * opens the passed store with showOnly. buttonsWithoutDetail opens an id whose detail never loads
 * and shows that the camera header, pass and reject neither start an activity nor finish the
 * screen. loaded() waits until the enterprise name has text.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store;

import static cn.valsavel.zhihuishiyaojian.TestSupport.newUser;
import static cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.StoreSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.utils.view.photoview.LEPhotoView;

@RunWith(RobolectricTestRunner.class)
public class MyStoreDetailActivityTest {

    private static void loaded(MyStoreDetailActivity d) {
        // A non-empty enterprise name is the sign that the detail request has been answered.
        TestSupport.waitFor("the store", () -> text(d, R.id.enterprise_name).length() > 0);
    }

    /** The supervisor rejects one application with a reason and passes another. */
    @Test
    public void rejectAndPassEntry() throws Exception {
        newUser();
        int a = newStore("待拒绝店"), b = newStore("待通过店");
        call(false, "myCateringEnterprise/commitAuth", "cateringEnterpriseId", a);
        call(false, "myCateringEnterprise/commitAuth", "cateringEnterpriseId", b);
        // Both stores are submitted for review before the supervisor logs in and opens them.
        login("13800000005");

        ActivityController<MyStoreDetailActivity> c = Robolectric.buildActivity(MyStoreDetailActivity.class,
                intent(MyStoreDetailActivity.class, "id", a, "type", 1)).setup();
        MyStoreDetailActivity d = c.get();
        loaded(d);
        assertEquals("待拒绝店", text(d, R.id.eatery_name));
        // the licence pictures show under 营业执照, the permit pictures under 食品经营许可证
        assertEquals(1, ((LEPhotoView) d.findViewById(R.id.license_photo_view)).getImageList().size());
        assertEquals(2, ((LEPhotoView) d.findViewById(R.id.food_license_photo_view)).getImageList().size());
        click(d, R.id.enterpriseCardInfo);
        assertEquals(View.VISIBLE, d.findViewById(R.id.cardinfo_layout).getVisibility());
        // Expanding the card section shows the card info and sets the arrow text to ∨.
        assertEquals("∨", text(d, R.id.card_image));
        click(d, R.id.cameraInfo);
        // A store without camera data answers the camera header with a toast instead of opening
        // anything.
        toast("未配置摄像头信息！");

        click(d, R.id.reject_btn);
        StoreApprovalRejectActivity r = follow(d, StoreApprovalRejectActivity.class);
        type(r, R.id.content, "证照不清晰");
        click(r, R.id.reject_btn);
        toast("审核成功");
        assertTrue(r.isFinishing());
        // Rejecting writes 34_000004 on the server, and passing writes 34_000003 further down.
        assertEquals("34_000004", detail(a).getString("chkStatus"));
        // The pause and resume cycle makes the screen show the stored reason and hide the decision
        // buttons.
        c.pause().resume();
        TestSupport.waitFor("the reason", () -> "证照不清晰".equals(text(d, R.id.msg_text_reason)));
        assertEquals(View.GONE, d.findViewById(R.id.btn_layout).getVisibility());

        MyStoreDetailActivity p = start(MyStoreDetailActivity.class, intent(MyStoreDetailActivity.class, "id", b, "type", 1));
        loaded(p);
        // The QR code button stays hidden on a store still awaiting a decision.
        assertEquals(View.GONE, p.findViewById(R.id.my_eatery_qr_code_btn).getVisibility());
        click(p, R.id.pass_btn);
        toast("审核成功");
        assertTrue(p.isFinishing());
        assertEquals("34_000003", detail(b).getString("chkStatus"));

        // opened from a list (showOnly): titled by the enterprise, no buttons, the passed store's entries
        MyStoreDetailActivity s = start(MyStoreDetailActivity.class, intent(MyStoreDetailActivity.class, "id", b, "type", 1, "showOnly", true));
        loaded(s);
        assertEquals("好味道餐饮有限公司", s.titleTv.getText().toString());
        assertEquals(View.GONE, s.findViewById(R.id.pass_btn).getVisibility());
        // In view-only mode the QR code, message-publish and evaluation entries are shown for the
        // passed store.
        for (int id : new int[]{R.id.my_eatery_qr_code_btn, R.id.msg_publish_layout, R.id.evaluation_layout}) {
            assertEquals(View.VISIBLE, s.findViewById(id).getVisibility());
        }
    }

    /** Before the detail has loaded (here it never does), the camera header, pass and reject do nothing. */
    @Test
    public void buttonsWithoutDetail() throws Exception {
        login("13800000005");
        // No store has this id, so the detail never loads and the buttons have nothing to act on.
        MyStoreDetailActivity d = start(MyStoreDetailActivity.class, intent(MyStoreDetailActivity.class, "id", 999999, "type", 1));
        for (int id : new int[]{R.id.cameraInfo, R.id.pass_btn, R.id.reject_btn}) click(d, id);
        // Null here means none of the three clicks started an activity.
        assertNull(shadowOf(d).getNextStartedActivity());
        assertFalse(d.isFinishing());
    }
}
