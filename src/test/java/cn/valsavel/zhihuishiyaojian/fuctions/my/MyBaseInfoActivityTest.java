/*
 * Drives the profile screen through Robolectric in the modes picked by the "type" extra: 0 edits
 * the logged-in user's own rows, 10 is the flow-cook application and 20 is the office's review of
 * one. Each test starts the screen with open, which waits until the adapter's rows are laid out.
 * The tests then work the rows through edit, pick and fromGallery, all of which find a row's view
 * by matching its title in the adapter's list. Results are checked on screen and also read back
 * from the server through call. The review tests switch between the applicant and the office
 * account with login, so later steps depend on the server state that earlier ones left.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my;

import static cn.valsavel.zhihuishiyaojian.TestSupport.newUser;
import static cn.valsavel.zhihuishiyaojian.fuctions.my.MyTests.*;
import static org.junit.Assert.*;

import android.app.*;
import android.content.Intent;
import android.view.View;
import android.widget.*;
import com.alibaba.fastjson.JSONObject;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import cn.valsavel.zhihuishiyaojian.*;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.MyBaseInfoModel;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.approval.MyApprovalListActivity;

@RunWith(RobolectricTestRunner.class)
public class MyBaseInfoActivityTest {
    /**
     * The screen under test; every open replaces it, so the helpers always act on the screen
     * opened last.
     */
    private MyBaseInfoActivity a;

    /**
     * Builds the launch intent from the mode and the user whose data is loaded; the profile tests
     * pass a null userId as it is.
     */
    private void open(int type, String userId) {
        open(new Intent(RuntimeEnvironment.getApplication(), MyBaseInfoActivity.class).putExtra("type", type).putExtra("userId", userId));
    }

    /** Starts the screen and waits until its rows (and, in the flow-cook modes, its state) are shown. */
    private void open(Intent i) {
        a = Robolectric.buildActivity(MyBaseInfoActivity.class, i).setup().get();
        // Any positive type is a flow-cook mode (10 or 20 here), where the state block must also
        // appear before the screen counts as ready; type 0 only needs the rows.
        boolean cook = i.getIntExtra("type", 0) > 0;
        // Ready means the adapter has its list and the ListView has laid out one child per item,
        // so the getChildAt lookups in rowView land on real row views.
        TestSupport.waitFor("the rows", () -> a.infoAdapter.mList != null && list().getChildCount() == a.infoAdapter.getCount()
                && (!cook || shows(R.id.flow_cook_auth_layout)));
    }

    private ListView list() {
        return a.findViewById(R.id.list_lv);
    }

    private boolean shows(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String textOf(int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private View rowView(String title) {
        List<MyBaseInfoModel> l = a.infoAdapter.mList;
        // The list index of a title is used directly as the ListView child index, which matches
        // only while every row is laid out from position 0, as open's wait ensures.
        for (int i = 0; i < l.size(); i++) if (title.equals(l.get(i).title)) return list().getChildAt(i);
        throw new AssertionError("no row " + title);
    }

    /** Types into a text row and leaves it; the row saves itself. */
    private void edit(String title, String key, String value) {
        EditText et = rowView(title).findViewById(R.id.subtitle_et);
        // Focus in, set the text, focus out: the row saves when its field loses focus, so without
        // the focus change userMap would not change and the wait below would time out.
        et.requestFocus();
        et.setText(value);
        et.clearFocus();
        TestSupport.waitFor("the saved " + key, () -> value.equals(a.infoAdapter.userMap.get(key)));
    }

    /** Opens the county or street field and chooses the named entry. */
    private void pick(int field, String name) {
        // Both area fields sit in the single 所属地区 row; the field id decides whether the county or
        // the street list opens.
        rowView("所属地区").findViewById(field).performClick();
        TestSupport.waitFor("the pick list", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        ListView options = d.findViewById(R.id.list_lv);
        // Taps each entry whose text equals the name and then confirms; if no entry matches,
        // nothing is chosen and the final wait fails.
        for (int i = 0; i < options.getAdapter().getCount(); i++) if (name.equals(options.getAdapter().getItem(i))) tap(options, i);
        d.findViewById(R.id.ok_tv).performClick();
        TestSupport.waitFor("the chosen " + name, () -> name.equals(text(rowView("所属地区"), field)));
    }

    /** The avatar (or, with null, the grid's add cell), then the sheet's 从相册选取 and the picker stand-in's gallery. */
    private void fromGallery(View avatar) {
        // With no avatar, taps the grid position just past the current pictures, which is the add
        // cell; with no pictures yet that is position 0.
        if (avatar != null) click(avatar);
        else tap(a.findViewById(R.id.image_gv), a.imageAdapter.mList.size());
        // The action sheet is the latest AlertDialog, and its items are matched by their text.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) if ("从相册选取".equals(items.getAdapter().getItem(i))) tap(items, i);
    }

    private void submit(String message) {
        // click pauses before tapping so the tap is not dropped as a repeat; the outcome is read
        // only from the toast that follows.
        click(a.findViewById(R.id.submit_button));
        waitToast(message);
    }

    @Test
    public void profileRowsAreSavedAndShownAgain() throws Exception {
        String phone = newUser();
        open(0, null);
        assertEquals("个人信息", textOf(R.id.title_tv_title));
        EditText account = rowView("账号").findViewById(R.id.subtitle_et);
        assertEquals(phone, account.getText().toString());
        assertFalse("the account cannot be edited", account.isEnabled());
        // In profile mode there is no submit button, because each row saves on its own.
        assertFalse(shows(R.id.submit_button));

        edit("昵称", "nickName", "新昵称");
        // Choosing a street before a county is refused with a toast, so the county is picked
        // first.
        click(rowView("所属地区").findViewById(R.id.street_et));
        waitToast("请先选择区县");
        pick(R.id.area_et, "东城区");
        pick(R.id.street_et, "东关街道");
        fromGallery(a.findViewById(R.id.icon_iv));
        // The picture counts as saved once headPortrait holds an Integer instead of its earlier
        // value.
        TestSupport.waitFor("the new avatar", () -> a.infoAdapter.userMap.get("headPortrait") instanceof Integer);

        // Reads the profile back from the server, so the checks cover what was stored and not only
        // what the adapter holds.
        JSONObject saved = (JSONObject) call(false, "customer/detail").data;
        assertEquals("新昵称", saved.getString("nickName"));
        assertEquals("510502001000", saved.getString("streetCode"));
        assertEquals(a.infoAdapter.userMap.get("headPortrait"), saved.getInteger("headPortrait"));
        // Reopening loads the rows afresh, so these values must come from the server.
        open(0, null);
        assertEquals("新昵称", text(rowView("昵称"), R.id.subtitle_et));
        assertEquals("东城区", text(rowView("所属地区"), R.id.area_et));
    }

    @Test
    public void flowCookApplicationIsCheckedInOrderThenCommitted() throws Exception {
        // Each submit must raise the message for the first field that is still wrong, so the fixes
        // below walk through the checks in the order the screen applies them.
        newUser();
        open(10, uid());
        assertEquals("流动厨师申请", textOf(R.id.title_tv_title));
        submit("请上传头像");
        fromGallery(a.findViewById(R.id.icon_iv));
        TestSupport.waitFor("the avatar", () -> a.infoAdapter.userMap.get("headPortrait") instanceof Integer);
        edit("昵称", "nickName", "");
        submit("请输入昵称");
        edit("昵称", "nickName", "王师傅");
        submit("请输入真实姓名");
        edit("真实姓名", "custName", "王测试");
        submit("请输入身份证号码");
        edit("身份证号", "idNumber", "110105194912310021");
        // The screen rejects this number's format; the next number differs only in its final
        // character and passes.
        submit("身份证号码格式有误");
        edit("身份证号", "idNumber", "11010519491231002X");
        submit("请选择地区");
        pick(R.id.area_et, "东城区");
        submit("请选择街道/乡镇");
        pick(R.id.street_et, "北门街道");
        // An address with nothing after the @ fails the email check.
        edit("邮箱", "email", "wang@");
        submit("邮箱地址格式有误");
        edit("邮箱", "email", "wang@example.com");
        submit("请上传证件");
        fromGallery(null);
        TestSupport.waitFor("the licence picture", () -> a.imageAdapter.mList.size() == 1);
        // The final assert on qq confirms that submit reads the text of a field that still has
        // focus.
        EditText qq = rowView("QQ").findViewById(R.id.subtitle_et);
        qq.requestFocus();
        qq.setText("123456789"); // typed last and still focused: a tap on the button takes no focus
        submit("提交成功");
        // A successful submit closes the screen.
        assertTrue(a.isFinishing());

        // Fetches the submitted application by user id to check the status and the fields that
        // were sent.
        JSONObject sent = (JSONObject) call(false, "myFlowCookInfo/detail", "userId", uid()).data;
        assertEquals("26_000001", sent.getString("status"));
        assertEquals("123456789", sent.getString("qq"));
        assertEquals("510502002000", sent.getString("streetCode"));
        // Once reopened, the pending application shows its state and no submit button, so it
        // cannot be sent again while under review.
        open(10, uid());
        assertEquals("认证状态：认证中，请耐心等待", textOf(R.id.approval_fail_reason_tv));
        assertFalse(shows(R.id.submit_button));
    }

    /** The office finds the application in 我的审批 and opens it, as a reviewer does. */
    private void review(String name) {
        // Switching to the office account logs the applicant out; callers log the applicant back
        // in afterwards.
        login(OFFICE);
        MyApprovalListActivity list = Robolectric.buildActivity(MyApprovalListActivity.class).setup().get();
        ((SearchView) list.findViewById(R.id.search_view)).setQuery(name, true);
        ListView rows = list.findViewById(R.id.list_lv);
        // Waits for exactly one match whose title is the name; the name embeds the new user's id,
        // so only this run's application matches.
        TestSupport.waitFor("the application of " + name, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1
                && text(row(rows, 0), R.id.title_tv).equals(name));
        tap(rows, 0);
        // The tapped row starts the screen in review mode 20, and open(i) then launches it with
        // that same intent.
        Intent i = next(list);
        assertEquals(20, i.getIntExtra("type", 0));
        open(i);
        assertEquals("流动厨师审批", textOf(R.id.title_tv_title));
        assertEquals(name, text(rowView("真实姓名"), R.id.subtitle_et));
    }

    @Test
    public void approvalRejectsWithReasonThenPasses() throws Exception {
        // Each run registers a new user, which keeps the name built from its id unique.
        String phone = newUser(), me = uid(), name = "审批" + me;
        apply(name);
        review(name);
        // A rejection without an opinion is refused before anything is sent.
        click(a.findViewById(R.id.approval_reject_btn));
        waitToast("请填写拒绝理由");
        ((EditText) a.findViewById(R.id.review_opinion_et)).setText("证件不清晰");
        click(a.findViewById(R.id.approval_reject_btn));
        waitToast("审核成功！");
        assertTrue(a.isFinishing());

        // Back as the applicant, the screen shows the reviewer's reason and offers to submit
        // again.
        login(phone);
        open(10, me);
        assertEquals("认证失败，失败原因：证件不清晰", textOf(R.id.approval_fail_reason_tv));
        assertEquals("重新提交认证", textOf(R.id.submit_button));
        submit("提交成功");

        review(name);
        // Passing needs no opinion, unlike rejecting.
        click(a.findViewById(R.id.approval_pass_btn));
        waitToast("审核成功！");
        login(phone);
        open(10, me);
        // After approval the button offers an update and the status icon shows.
        assertEquals("更新认证信息", textOf(R.id.submit_button));
        assertTrue(shows(R.id.auth_status_iv));
    }

    /** Opened to approve a user with no application, the screen says so and closes. */
    @Test
    public void approvalWithoutApplicationSaysSoAndCloses() {
        login(OFFICE);
        // Built directly rather than through open, because the screen closes before rows or the
        // state block appear, so open's wait would never be met.
        a = Robolectric.buildActivity(MyBaseInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyBaseInfoActivity.class)
                .putExtra("type", 20).putExtra("userId", "1001")).setup().get();
        waitToast("暂无认证信息");
        assertTrue(a.isFinishing());
    }

    /** Rows shown read-only become editable again, the area fields too, once the flag is cleared. */
    @Test
    public void areaFieldsEditableAgainAfterReadOnly() {
        login(OFFICE);
        open(0, null);
        // The flag takes effect only when rows are rebound, hence notifyDataSetChanged after each
        // change.
        a.infoAdapter.isDisabled = true;
        a.infoAdapter.notifyDataSetChanged();
        TestSupport.waitFor("read-only rows", () -> !rowView("所属地区").findViewById(R.id.area_et).isEnabled());
        a.infoAdapter.isDisabled = false;
        a.infoAdapter.notifyDataSetChanged();
        // Both fields are checked because they share one row, and each must be enabled again.
        TestSupport.waitFor("editable area fields", () -> rowView("所属地区").findViewById(R.id.area_et).isEnabled()
                && rowView("所属地区").findViewById(R.id.street_et).isEnabled());
    }
}
