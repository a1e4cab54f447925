/*
 * Walks the store-adding screens of the app as a user would, under Robolectric and against the
 * test server the shared helpers reach. Each test starts a screen, types and taps through the
 * shared store helpers, and checks every refusal message in the order the screen validates. The
 * helpers that read the next started activity take it off a queue, so each expected launch must be
 * consumed before the next is read. The full flow threads one store id from the licence step's
 * result through to a final server read.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.add;

import static cn.valsavel.zhihuishiyaojian.TestSupport.newUser;
import static cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.StoreSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.activity.PermissionsActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.MapAddressSelectActivity;

@RunWith(RobolectricTestRunner.class)
public class StoreAddFlowTest {

    /**
     * Accepts the time dialog's preset value unchanged, so the expected text is whatever the
     * store-info screen preloads into that picker.
     */
    private static void pickTime(StoreAddStoreInfoActivity a, int id, String shown) {
        click(a, id);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(shown, text(a, id));
    }

    /** The enterprise picker pages 20 at a time: with more, pulling up loads the next page. */
    @Test
    public void enterprisePickerPages() throws Exception {
        newUser();
        // Fifteen extra enterprises with nanoTime-unique names are added to what the server
        // already lists. Together they must exceed 20, or no second page exists and the last wait
        // times out.
        for (int i = 0; i < 15; i++) {
            call(true, "enterpriseInfo/food/saveSort", "enterpriseName", "翻页" + System.nanoTime(), "enterpriseType", "33_000001");
        }
        StoreAddEnterpriseSelectActivity sel = start(StoreAddEnterpriseSelectActivity.class, intent(StoreAddEnterpriseSelectActivity.class));
        ListView lv = sel.findViewById(R.id.list_lv);
        // The wait asks for exactly 20, one full page, before pulling up. A count above 20 is
        // accepted only after the pull.
        TestSupport.waitFor("the first page", () -> lv.getAdapter().getCount() == 20);
        pullUp(sel, lv);
        TestSupport.waitFor("the next page", () -> lv.getAdapter().getCount() > 20);
    }

    /** Back on a step holding entries asks first and stays open; 确定 then leaves. */
    @Test
    public void backAsksBeforeDroppingEntries() throws Exception {
        login("13800000001");
        // Each of the three steps is started directly rather than from the hub, each with a single
        // entry so that back has something to drop.
        StoreAddLicenseInfoActivity lic = start(StoreAddLicenseInfoActivity.class, intent(StoreAddLicenseInfoActivity.class));
        type(lic, R.id.person_name, "王五");
        StoreAddStoreInfoActivity info = start(StoreAddStoreInfoActivity.class, intent(StoreAddStoreInfoActivity.class));
        type(info, R.id.eatery_name, "王五小馆");
        StoreAddSecurityInfoActivity safe = start(StoreAddSecurityInfoActivity.class, intent(StoreAddSecurityInfoActivity.class));
        // The security step has a photo as its entry rather than typed text.
        addPhoto(safe, safe.findViewById(R.id.dust_photo_view));
        for (Activity a : new Activity[]{lic, info, safe}) {
            // Down and up are both sent so the activity's back handling runs as for a real key
            // press.
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertFalse(a.isFinishing());
            // The confirmation taps the most recent dialog, which is the one this iteration's back
            // press raised.
            confirm();
            assertTrue(a.isFinishing());
        }
    }

    /** New store: licence (with a new enterprise), store info, security, cameras, then commit for review. */
    @Test
    public void addStoreStepByStepAndCommit() throws Exception {
        newUser();
        StoreAddHomeActivity hub = start(StoreAddHomeActivity.class, intent(StoreAddHomeActivity.class));
        // Consumes the permission screen the hub asks for on launch. Without this, the next follow
        // from the hub would read that launch instead of the licence screen.
        next(hub, PermissionsActivity.class);
        assertEquals("新增", hub.titleTv.getText().toString());
        click(hub, R.id.my_eatery_add_submit_btn);
        // Committing before any step is filled is refused.
        toast("请先完善信息");

        // 1. licence, with an enterprise created in the picker
        click(hub, R.id.my_eatery_review_applez_layout);
        StoreAddLicenseInfoActivity lic = follow(hub, StoreAddLicenseInfoActivity.class);
        click(lic, R.id.shopinfo_add_btn);
        toast("请选择企业");
        click(lic, R.id.en_name_layout);
        StoreAddEnterpriseSelectActivity sel = follow(lic, StoreAddEnterpriseSelectActivity.class);
        // The picker's list must have loaded before the add-enterprise form is used.
        TestSupport.waitFor("the enterprises", () -> ((ListView) sel.findViewById(R.id.list_lv)).getAdapter().getCount() > 0);
        click(sel, R.id.add_enterprise_tv);
        click(sel, R.id.sure_tv);
        toast("请输入企业名称");
        String en = "测试餐饮" + System.nanoTime();
        type(sel, R.id.name_et, en);
        click(sel, R.id.sure_tv);
        toast("请选择企业类型");
        click(sel, R.id.select_type_tv);
        // Row 1 of the type list is the second type; its label is checked on the next line.
        pick(1);
        assertEquals("中型餐馆", text(sel, R.id.type_tv));
        click(sel, R.id.sure_tv);
        // Delivers the picker's result to the licence screen, which fills in the new enterprise's
        // name.
        returnTo(lic, sel);
        assertEquals(en, text(lic, R.id.enterprise_name));
        click(lic, R.id.shopinfo_add_btn);
        toast("请填写法人姓名");
        type(lic, R.id.person_name, "王五");
        click(lic, R.id.shopinfo_add_btn);
        toast("请填写法人电话");
        type(lic, R.id.phone, "13912345678");
        click(lic, R.id.shopinfo_add_btn);
        returnTo(hub, lic);
        // The licence screen hands back the new store's id in its result. A missing extra reads as
        // 0. The id is used at the end to fetch the stored record.
        int id = shadowOf(lic).getResultIntent().getIntExtra("id", 0);
        TestSupport.waitFor("licence done", () -> "已完成>".equals(text(hub, R.id.card_over_text)));

        // 2. store info: times, county and street, the address from the map, a photo
        click(hub, R.id.my_eatery_store_basic_layout);
        StoreAddStoreInfoActivity info = follow(hub, StoreAddStoreInfoActivity.class);
        click(info, R.id.shopinfo_add_btn);
        toast("请填写餐厅名称");
        type(info, R.id.eatery_name, "王五小馆");
        type(info, R.id.leading_name, "王五");
        type(info, R.id.eatery_phone, "0830-2");
        click(info, R.id.shopinfo_add_btn);
        toast("请填写开始营业时间");
        // Both business times are needed; an empty start time is the first thing refused after the
        // names.
        pickTime(info, R.id.work_time, "09:00");
        pickTime(info, R.id.work_time1, "22:00");
        click(info, R.id.road_name);
        MapAddressSelectActivity map = follow(info, MapAddressSelectActivity.class);
        // The map screen fills its address field from a location on its own, so the test only
        // waits for that and confirms.
        TestSupport.waitFor("the location", () -> ((EditText) map.findViewById(R.id.address_et)).length() > 0);
        click(map, R.id.sure_btn);
        returnTo(info, map);
        assertEquals("示例市东城区东关街1号", text(info, R.id.eatery_address));
        type(info, R.id.eatery_detail, "家常菜");
        click(info, R.id.shopinfo_add_btn);
        toast("请选择区县");
        click(info, R.id.city);
        // Row 0 is taken for both county and street. The street list is the county's, so the
        // county must be picked first.
        pick(0);
        click(info, R.id.street);
        pick(0);
        click(info, R.id.shopinfo_add_btn);
        toast("请上传门店图片");
        addPhoto(info, info.findViewById(R.id.store_picture_photo_view));
        click(info, R.id.shopinfo_add_btn);
        returnTo(hub, info);
        TestSupport.waitFor("store info done", () -> "已完成>".equals(text(hub, R.id.shop_over_text)));

        // 3. security photos (none required)
        click(hub, R.id.my_eatery_store_info_layout);
        StoreAddSecurityInfoActivity safe = follow(hub, StoreAddSecurityInfoActivity.class);
        click(safe, R.id.shopinfo_add_btn);
        returnTo(hub, safe);
        TestSupport.waitFor("security done", () -> "已完成>".equals(text(hub, R.id.over_text)));

        // 4. cameras: a recorder with its number and one named camera
        click(hub, R.id.my_eatery_card_layout);
        StoreAddCameraActivity cam = follow(hub, StoreAddCameraActivity.class);
        click(cam, R.id.add_camera_button);
        toast("请先选择设备类型");
        click(cam, R.id.device_type_layout);
        // Choosing device type row 1 makes the screen fill a device number beginning "NVR". Adding
        // a camera before a type is chosen is refused.
        pick(1);
        TestSupport.waitFor("the device number", () -> text(cam, R.id.device_no_tv).startsWith("NVR"));
        click(cam, R.id.add_camera_button);
        ListView cams = cam.findViewById(R.id.list_lv);
        TestSupport.waitFor("a camera row", () -> cams.getChildCount() == 1);
        EditText name = cams.getChildAt(0).findViewById(R.id.input_et);
        // The row's field gets focus before the name is set, in the same order as a user typing.
        name.requestFocus();
        name.setText("后厨");
        click(cam, R.id.submit_button);
        toast("保存成功");
        // With all four steps done, commit on the hub is accepted and the hub closes.
        click(hub, R.id.my_eatery_add_submit_btn);
        toast("提交成功，请等待审核");
        assertTrue(hub.isFinishing());
        JSONObject e = detail(id);
        // The server record must show the committed review status, the typed store name, the map's
        // latitude, and the camera's name.
        assertEquals("34_000002", e.getString("chkStatus"));
        assertEquals("王五小馆", e.getString("storeName"));
        assertEquals(36.061, e.getDoubleValue("lat"), 1e-9);
        assertEquals("后厨", e.getJSONArray("cameraList").getJSONObject(0).getString("cameraName"));
    }
}
