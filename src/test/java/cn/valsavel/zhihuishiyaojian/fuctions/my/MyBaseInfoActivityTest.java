package cn.valsavel.zhihuishiyaojian.fuctions.my;

import static cn.valsavel.zhihuishiyaojian.fuctions.my.MyTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.MyBaseInfoModel;

@RunWith(RobolectricTestRunner.class)
public class MyBaseInfoActivityTest {
    private MyBaseInfoActivity a;

    private MyBaseInfoActivity open(int type, String userId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyBaseInfoActivity.class).putExtra("type", type);
        if (userId != null) i.putExtra("userId", userId);
        return open(i);
    }

    /** Starts the screen and waits until its rows (and, in the flow-cook modes, its state) are shown. */
    private MyBaseInfoActivity open(Intent i) {
        a = Robolectric.buildActivity(MyBaseInfoActivity.class, i).setup().get();
        int type = i.getIntExtra("type", 0);
        TestSupport.waitFor("the rows", () -> a.infoAdapter.mList != null && list().getChildCount() == a.infoAdapter.getCount()
                && (type == 0 || shows(R.id.flow_cook_auth_layout)));
        return a;
    }

    private boolean shows(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String textOf(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps 提交认证 and expects this message. */
    private void submit(String message) {
        click(a.findViewById(R.id.submit_button));
        waitToast(message);
    }

    private static String uid() {
        return cn.valsavel.zhihuishiyaojian.utils.util.MyUtil.getUserBeanInDb().userId;
    }

    private ListView list() {
        return a.findViewById(R.id.list_lv);
    }

    private View rowView(String title) {
        List<MyBaseInfoModel> l = a.infoAdapter.mList;
        for (int i = 0; i < l.size(); i++) if (title.equals(l.get(i).title)) return list().getChildAt(i);
        throw new AssertionError("no row " + title);
    }

    /** Types into a text row and leaves it; the row saves itself. */
    private void edit(String title, String key, String value) {
        EditText et = rowView(title).findViewById(R.id.subtitle_et);
        et.requestFocus();
        et.setText(value);
        et.clearFocus();
        TestSupport.waitFor("the saved " + key, () -> value.equals(a.infoAdapter.userMap.get(key)));
    }

    /** Opens a picker field and chooses the named entry. */
    private void pick(int field, String name) {
        rowView("所属地区").findViewById(field).performClick();
        TestSupport.waitFor("the pick list", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        ListView options = d.findViewById(R.id.list_lv);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (name.equals(options.getAdapter().getItem(i))) tap(options, i);
        }
        d.findViewById(R.id.ok_tv).performClick();
        TestSupport.waitFor("the chosen " + name, () -> name.equals(((TextView) rowView("所属地区").findViewById(field)).getText().toString()));
    }

    /** The picture sheet, then the picker stand-in's gallery, then the upload. */
    private void chooseFromGallery(View target) {
        if (target != null) click(target);
        else tap(a.findViewById(R.id.image_gv), a.imageAdapter.mList.size());
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView items = ((AlertDialog) sheet).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if ("从相册选取".equals(items.getAdapter().getItem(i))) tap(items, i);
        }
    }

    private JSONObject me() {
        return (JSONObject) call(false, "customer/detail").data;
    }

    @Test
    public void profileRowsAreSavedAndShownAgain() throws Exception {
        String phone = newUser();
        open(0, null);
        assertEquals("个人信息", ((TextView) a.findViewById(R.id.title_tv_title)).getText().toString());
        EditText account = rowView("账号").findViewById(R.id.subtitle_et);
        assertEquals(phone, account.getText().toString());
        assertFalse("the account cannot be edited", account.isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.submit_button).getVisibility());

        edit("昵称", "nickName", "新昵称");
        click(rowView("所属地区").findViewById(R.id.street_et));
        waitToast("请先选择区县");
        pick(R.id.area_et, "东城区");
        pick(R.id.street_et, "东关街道");
        chooseFromGallery(a.findViewById(R.id.icon_iv));
        TestSupport.waitFor("the new avatar", () -> a.infoAdapter.userMap.get("headPortrait") instanceof Integer);

        JSONObject saved = me();
        assertEquals("新昵称", saved.getString("nickName"));
        assertEquals("510502000000", saved.getString("countyCode"));
        assertEquals("510502001000", saved.getString("streetCode"));
        assertEquals(a.infoAdapter.userMap.get("headPortrait"), saved.getInteger("headPortrait"));
        open(0, null);
        assertEquals("新昵称", ((EditText) rowView("昵称").findViewById(R.id.subtitle_et)).getText().toString());
        assertEquals("东关街道", ((TextView) rowView("所属地区").findViewById(R.id.street_et)).getText().toString());
    }

    @Test
    public void flowCookApplicationIsCheckedInOrderThenCommitted() throws Exception {
        newUser();
        String me = uid();
        open(10, me);
        assertEquals("流动厨师申请", textOf(R.id.title_tv_title));
        submit("请上传头像");
        chooseFromGallery(a.findViewById(R.id.icon_iv));
        TestSupport.waitFor("the avatar", () -> a.infoAdapter.userMap.get("headPortrait") instanceof Integer);
        edit("昵称", "nickName", "");
        submit("请输入昵称");
        edit("昵称", "nickName", "王师傅");
        submit("请输入真实姓名");
        edit("真实姓名", "custName", "王测试");
        submit("请输入身份证号码");
        edit("身份证号", "idNumber", "110105194912310021");
        submit("身份证号码格式有误");
        edit("身份证号", "idNumber", "11010519491231002X");
        submit("请选择地区");
        pick(R.id.area_et, "东城区");
        submit("请选择街道/乡镇");
        pick(R.id.street_et, "北门街道");
        edit("邮箱", "email", "wang@");
        submit("邮箱地址格式有误");
        edit("邮箱", "email", "wang@example.com");
        submit("请上传证件");
        chooseFromGallery(null);
        TestSupport.waitFor("the licence picture", () -> a.imageAdapter.mList.size() == 1);
        submit("提交成功");
        assertTrue(a.isFinishing());

        JSONObject sent = (JSONObject) call(false, "myFlowCookInfo/detail", "userId", me).data;
        assertEquals("26_000001", sent.getString("status"));
        assertEquals("11010519491231002X", sent.getString("idNumber"));
        assertEquals("510502002000", sent.getString("streetCode"));
        open(10, me);
        assertEquals("认证状态：认证中，请耐心等待", textOf(R.id.approval_fail_reason_tv));
        assertFalse(shows(R.id.submit_button));
    }

    /** The office finds the application in 我的审批 and opens it, as a reviewer does. */
    private void review(String name) {
        login("13800000005");
        cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.approval.MyApprovalListActivity list =
                Robolectric.buildActivity(cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.approval.MyApprovalListActivity.class).setup().get();
        ((android.widget.SearchView) list.findViewById(R.id.search_view)).setQuery(name, true);
        ListView rows = list.findViewById(R.id.list_lv);
        TestSupport.waitFor("the application of " + name, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1
                && text(row(rows, 0), R.id.title_tv).equals(name));
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.orange_layout).getVisibility());
        tap(rows, 0);
        Intent i = next(list);
        assertEquals(20, i.getIntExtra("type", 0));
        open(i);
        assertEquals("流动厨师审批", textOf(R.id.title_tv_title));
        assertEquals(name, ((EditText) rowView("真实姓名").findViewById(R.id.subtitle_et)).getText().toString());
        assertFalse("read-only", rowView("真实姓名").findViewById(R.id.subtitle_et).isEnabled());
    }

    @Test
    public void approvalRejectsWithReasonThenPasses() throws Exception {
        newUser();
        String me = uid(), name = "审批" + me;
        call(true, "customer/updateFromApp", "custName", name, "idNumber", "11010519491231002X", "countyCode", "510502000000",
                "streetCode", "510502001000", "headPortrait", 20);
        call(true, "myFlowCookInfo/commitAuth", "headPortrait", 20, "nickName", "审批", "phone", "13900000000", "custName", name,
                "idNumber", "11010519491231002X", "countyCode", "510502000000", "streetCode", "510502001000", "licenceImg01", 22);
        String phone = cn.valsavel.zhihuishiyaojian.utils.util.MyUtil.getUserBeanInDb().username;

        review(name);
        click(a.findViewById(R.id.approval_reject_btn));
        waitToast("请填写拒绝理由");
        ((EditText) a.findViewById(R.id.review_opinion_et)).setText("证件不清晰");
        click(a.findViewById(R.id.approval_reject_btn));
        waitToast("审核成功！");
        assertTrue(a.isFinishing());

        login(phone);
        open(10, me);
        assertEquals("认证失败，失败原因：证件不清晰", textOf(R.id.approval_fail_reason_tv));
        assertEquals("重新提交认证", textOf(R.id.submit_button));
        submit("提交成功");

        review(name);
        click(a.findViewById(R.id.approval_pass_btn));
        waitToast("审核成功！");

        login(phone);
        open(10, me);
        assertEquals("更新认证信息", textOf(R.id.submit_button));
        assertTrue(shows(R.id.auth_status_iv));
        assertEquals(2, (int) (Integer) call(false, "messegeTipsReceive/unread").data);
    }
}
