/*
 * Exercises QunYanHomeFragment as tab index 3 of MainActivity. It covers which sub-tabs each user
 * sees, the statistics web page, paging, filters, search, pull-to-refresh, delete, coordinator
 * assignment and message-driven tab jumps. open() builds the activity, clicks the tab, and shown()
 * stores the visible fragment's view in root. v() and every list helper search root, so shown()
 * must run again whenever the activity is rebuilt or the tab is re-shown. List contents are read
 * from the adapter's mList and type fields, polled by rows() because each load answers
 * asynchronously. Filings are created on the backend through QunYanTests.file.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.qunyan;

import static cn.valsavel.zhihuishiyaojian.TestSupport.newUser;
import static cn.valsavel.zhihuishiyaojian.fuctions.qunyan.QunYanTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.valsavel.mysegment.MySegmentView;
import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.MessageModel;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.MyHomeListModel;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.message.MessageCenterActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.adapter.QunYanHomeListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.QunYanModel;
import cn.valsavel.zhihuishiyaojian.fuctions.tabbar.MainActivity;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;
import com.hjm.bottomtabbar.BottomTabBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

@RunWith(RobolectricTestRunner.class)
public class QunYanHomeFragmentTest {
    /**
     * Kept so tests can drive lifecycle steps (pause, resume, stop, restart, destroy) on the
     * activity they opened.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Set only by shown(); null until the banquet fragment is visible.
     */
    private View root;

    /** The 群宴管理 tab of the main screen, as the logged-in user opens it. */
    private void open() {
        // setup() runs the create, start and resume steps; the tab itself is opened by the click
        // that follows.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        bar(3).performClick();
        shown();
    }

    private View bar(int tab) {
        // Tabs are the tab bar's children in display order, so index 3 is the banquet tab and
        // index 4 the one opened in messageOpensItsListOnABanquetTabNotOpenedBefore.
        return ((ViewGroup) ((BottomTabBar) main.findViewById(R.id.mb)).getTabBar()).getChildAt(tab);
    }

    /** Waits until the banquet tab shows. */
    private void shown() {
        // Cleared first so a view from an earlier fragment cannot satisfy the wait. The loop keeps
        // the last QunYanHomeFragment that has a view and is not hidden.
        root = null;
        TestSupport.waitFor("the banquet tab", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof QunYanHomeFragment && f.getView() != null && !f.isHidden()) root = f.getView();
            }
            return root != null;
        });
    }

    /** A view of the banquet tab (the other tabs use some of the same ids). */
    @SuppressWarnings("unchecked")
    private <T extends View> T v(int id) {
        // The cast is unchecked: a wrong T fails only when the caller uses the result.
        return (T) root.findViewById(id);
    }

    private List<String> tabs() {
        MySegmentView s = v(R.id.segment);
        List<String> t = new ArrayList<>();
        // Each segment child is a TextView holding a sub-tab title, so the list gives the titles
        // in display order.
        for (int i = 0; i < s.getChildCount(); i++) t.add(((TextView) s.getChildAt(i)).getText().toString());
        return t;
    }

    private void tab(int position) {
        ((MySegmentView) v(R.id.segment)).getChildAt(position).performClick();
    }

    private ListView list() {
        return v(R.id.list_lv);
    }

    private QunYanHomeListAdapter adapter() {
        return (QunYanHomeListAdapter) list().getAdapter();
    }

    /** The rows of list type 0/1/2 once there are count of them (-1: some). */
    private List<QunYanModel> rows(int type, int count) {
        // adapter() is fetched again on every poll, and the live mList is returned, so a later
        // reload changes what callers hold. For example, rows(0, 10) returns only once the
        // adapter's type is 0 and mList holds exactly 10 models.
        TestSupport.waitFor(count + " rows of list " + type, () -> adapter().mList != null && adapter().type == type
                && (count < 0 ? !adapter().mList.isEmpty() : adapter().mList.size() == count));
        return adapter().mList;
    }

    private void only(int type, java.util.function.Predicate<QunYanModel> p) {
        // Each poll calls rows(type, -1), so it first waits for a non-empty list and then needs
        // every row to pass p.
        TestSupport.waitFor("the filtered rows", () -> rows(type, -1).stream().allMatch(p));
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void search(String text) {
        EditText box = v(R.id.mclz_search_edit);
        box.setText(text);
        // The search runs on the editor action, not on typing; an empty text goes back to the
        // unfiltered first page, as search("") followed by rows(0, 10) shows.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** A finger drag on the refresh layout: down pulls to refresh, up loads more. */
    private void drag(int dy) {
        // First scrolls 20 list heights to the top (dy > 0) or the bottom (dy < 0), so the
        // following drag reaches the layout as a pull at that edge.
        for (int i = 0; i < 20; i++) list().scrollListBy(dy > 0 ? -list().getHeight() : list().getHeight());
        SmartRefreshLayout layout = v(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        // Down at y 1000 and up at 1000 + dy, 100 ms later, with no move events between them. The
        // result is read from the refresh state and the row counts, not from the events.
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 1000, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 1000 + dy, 0));
    }

    @Test
    public void tabsFollowTheUserType() {
        // Each case pairs a phone with the comma-joined sub-tab titles that user should see.
        String[][] cases = {{"13800000001", "群宴备案"}, {"13800000003", "群宴备案,群宴统计"}, {"13800000004", "群宴备案,群宴统计"},
                {OFFICE, "群宴备案,群宴分配,群宴指导,群宴统计"}, {HELPER, "群宴备案,群宴指导,群宴统计"}};
        for (String[] c : cases) {
            login(c[0]);
            open();
            assertEquals(c[0], c[1], String.join(",", tabs()));
            // Destroys each activity before the next login, so the next open() builds a fresh one.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void statisticsTabShowsThePageForTheUsersArea() {
        // Each case pairs a login with the code expected at the end of the statistics URL.
        for (String[] c : new String[][]{{"13800000003", "1"}, {OFFICE, "510502000000"}}) {
            login(c[0]);
            open();
            rows(0, -1);
            String url = "http://qunyan.example:8440/mobile/index.html#/group?code=" + c[1];
            TestSupport.waitFor(url, () -> {
                // The county code arrives with customer/detail; a tab reloads its page only when chosen anew.
                tab(0);
                tab(tabs().size() - 1);
                // The WebView shadow records the URL last loaded, which is read instead of page
                // content.
                return url.equals(shadowOf((WebView) v(R.id.web_view)).getLastLoadedUrl());
            });
            // web_view shows only while the last sub-tab is selected.
            assertEquals(View.VISIBLE, v(R.id.web_view).getVisibility());
            tab(0);
            assertEquals(View.GONE, v(R.id.web_view).getVisibility());
        }
    }

    @Test
    public void filingListPagesFiltersSearchesAndRefreshes() throws Exception {
        newUser();
        // Eleven filings make a first page of 10 plus one row on the next page.
        for (int i = 0; i < 11; i++) file("宴" + i, "2031-02-01");
        open();
        rows(0, 10);
        // Newest first: the last one filed heads the list.
        assertEquals("宴10 婚宴", text(row(list(), 0), R.id.title_tv));
        // A negative drag loads more, adding the eleventh row.
        drag(-600);
        rows(0, 11);

        click(v(R.id.filter_iv));
        assertEquals(View.VISIBLE, v(R.id.cb_layout).getVisibility());
        // With only first_cb checked these filings give no rows and no_data_tv shows; third_cb
        // brings back a first page of 10.
        click(v(R.id.first_cb));
        rows(0, 0);
        TestSupport.waitFor("the empty view", () -> v(R.id.no_data_tv).getVisibility() == View.VISIBLE);
        click(v(R.id.third_cb));
        rows(0, 10);
        click(v(R.id.filter_iv));
        assertEquals(View.GONE, v(R.id.cb_layout).getVisibility());
        long settled = System.currentTimeMillis() + 1000; // closing the panel reloads the list: let that answer land
        TestSupport.waitFor("the reload", () -> System.currentTimeMillis() > settled);

        search("宴3");
        assertEquals("宴3", rows(0, 1).get(0).organizerName);
        search("");
        rows(0, 10);
        SmartRefreshLayout layout = v(R.id.refresh_layout);
        drag(600);
        // The pull must finish (state None) before the count is read; the refresh keeps only the
        // first page.
        TestSupport.waitFor("the refresh", () -> layout.getState() == RefreshState.None);
        rows(0, 10);
        drag(-600);
        rows(0, 11);
        // A pause/resume cycle reloads the first page, dropping the page loaded by the drag.
        controller.pause().resume();
        rows(0, 10);
        MyUtil.deleteUserInfoInDb(); // the session is gone: the list is refused
        drag(600);
        rows(0, 0);
        // Even when the reload is refused, the refresh state returns to None and the rows are
        // cleared.
        assertEquals(RefreshState.None, layout.getState());
    }

    @Test
    public void deleteAsksThenRemovesTheRow() throws Exception {
        newUser();
        file("留下", "2031-03-01");
        file("删掉", "2031-03-01");
        open();
        rows(0, 2);
        View row = row(list(), 0);
        // Filed last, so it is row 0.
        assertEquals("删掉 婚宴", text(row, R.id.title_tv));
        assertEquals(View.VISIBLE, row.findViewById(R.id.edit_layout).getVisibility());
        // Delete asks first in the app's alert; ok() confirms it.
        row.findViewById(R.id.delete_layout).performClick();
        assertEquals("确定删除吗？", text(dialog().getWindow().getDecorView(), R.id.subtitle_tv));
        ok();
        toast("删除成功");
        assertEquals("留下", rows(0, 1).get(0).organizerName);
        // The backend's own list confirms the deletion, not just the adapter.
        assertEquals(1, ((List<?>) call(false, "partmgrPartInfo/list", "pageNum", 1).data).size());

        // Edit starts QunYanBeiAnActivity with the remaining row's partId in the "id" extra.
        row(list(), 0).findViewById(R.id.edit_layout).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(QunYanBeiAnActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(rows(0, 1).get(0).partId, edit.getIntExtra("id", 0));
    }

    @Test
    public void officeAssignsACoordinatorAndTheListRefreshes() throws Exception {
        newUser();
        // The nanoTime suffix makes the name unlikely to match filings already on the backend, so
        // the search below finds one row.
        String name = "分配" + System.nanoTime() % 100000;
        file(name, "2031-04-01");
        login(OFFICE);
        open();
        rows(0, -1);
        // Sub-tab 1 for OFFICE binds list type 1.
        tab(1);
        rows(1, -1);
        // The tab switch loads the list twice, and a search answered before the second load is overwritten:
        // the search is sent again while the list is not the searched one.
        long[] sent = {0};
        TestSupport.waitFor("the filing", () -> {
            if (rows(1, -1).size() == 1 && name.equals(rows(1, -1).get(0).organizerName)) return true;
            if (System.currentTimeMillis() - sent[0] > 2000) {
                search(name);
                sent[0] = System.currentTimeMillis();
            }
            return false;
        });
        View row = row(list(), 0);
        assertEquals("指定协管员", text(row, R.id.orange_tv));
        row.findViewById(R.id.orange_layout).performClick();
        Dialog assign = dialog();

        // The dialog validates the person first, then the time.
        assign.findViewById(R.id.sure_button).performClick();
        toast("请选择指导人员");
        // The person list loads asynchronously, so person_et is clicked again until a new dialog
        // (the pop list) replaces assign as the latest.
        TestSupport.waitFor("the guide persons", () -> {
            assign.findViewById(R.id.person_et).performClick();
            return ShadowDialog.getLatestDialog() != assign;
        });
        pick(0);
        assertEquals("孙协管", ((EditText) assign.findViewById(R.id.person_et)).getText().toString());
        assign.findViewById(R.id.sure_button).performClick();
        toast("请选择指导时间");
        assign.findViewById(R.id.time_et).performClick();
        // Confirms the date picker with its preset date; the wait then checks that time_et gets a
        // yyyy-MM-dd value.
        ok();
        TestSupport.waitFor("the date", () -> ((EditText) assign.findViewById(R.id.time_et)).getText().toString()
                .matches("\\d{4}-\\d{2}-\\d{2}"));
        assign.findViewById(R.id.sure_button).performClick();
        toast("分配成功");
        assertFalse(assign.isShowing());

        // Closing the dialog reloads the list; the row's status and its orange label change.
        TestSupport.waitFor("the refreshed row", () -> "24_000002".equals(rows(1, -1).get(0).status));
        row = row(list(), 0);
        assertEquals("修改协管员", text(row, R.id.orange_tv));
        assertEquals("指导人员：孙协管", text(row, R.id.guide_person_tv));
    }

    @Test
    public void messageBroadcastJumpsToTheSubTab() {
        login(HELPER);
        open();
        rows(0, -1);
        // For HELPER, "ji" 2 selects segment index 1, which binds list type 2; "ji" 0 goes back to
        // index 0 and type 0.
        main.sendBroadcast(new Intent("qunyan_f").putExtra("type", "TYPE1").putExtra("ji", 2));
        // idle() delivers the broadcast; the jump is checked only after a pause/resume cycle.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.pause().resume();
        TestSupport.waitFor("the guidance tab", () -> ((MySegmentView) v(R.id.segment)).getSelectedIndex() == 1);
        rows(2, -1);
        main.sendBroadcast(new Intent("qunyan_f").putExtra("type", "TYPE1").putExtra("ji", 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.pause().resume();
        TestSupport.waitFor("the filing tab", () -> ((MySegmentView) v(R.id.segment)).getSelectedIndex() == 0);
        rows(0, -1);
    }

    @Test
    public void messageJumpWhileLoggedOutWaitsForTheLogInAndTheTabLeavesNoReceiver() {
        // Consent only, with no log-in, so the broadcast arrives while logged out.
        TestSupport.consent();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        bar(3).performClick();
        shown();
        main.sendBroadcast(new Intent("qunyan_f").putExtra("type", "TYPE1").putExtra("ji", 2));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.pause().resume();
        // After log-in and another resume, the pending jump still selects the guidance sub-tab.
        login(HELPER);
        controller.pause().resume();
        shown();
        TestSupport.waitFor("the guidance tab", () -> ((MySegmentView) v(R.id.segment)).getSelectedIndex() == 1);
        rows(2, -1);
        controller.pause().stop().destroy();
        // After destroy, no receiver registered for "qunyan_f" is a
        // QunYanHomeFragment.TestReceiver.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("qunyan_f")).stream()
                .noneMatch(r -> r instanceof QunYanHomeFragment.TestReceiver));
    }

    @Test
    public void messageOpensItsListOnABanquetTabNotOpenedBefore() {
        login(OFFICE);
        file("消息跳转", "2031-06-01"); // tells the office by a 31_000001 message, the newest
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Opens tab 4 first, so the banquet fragment has never been created before the message is
        // followed.
        bar(4).performClick();
        ListView[] menu = {null};
        int[] at = {-1};
        TestSupport.waitFor("the 消息中心 row of 我的", () -> {
            // Tab fragments carry the tag "bottomtabbar:" plus their index.
            Fragment my = main.getSupportFragmentManager().findFragmentByTag("bottomtabbar:4");
            menu[0] = my == null || my.getView() == null ? null : my.getView().findViewById(R.id.list_lv);
            for (int i = 0; menu[0] != null && i < menu[0].getCount(); i++) {
                if ("消息中心".equals(((MyHomeListModel) menu[0].getAdapter().getItem(i)).title)) at[0] = i;
            }
            return at[0] >= 0;
        });
        menu[0].performItemClick(null, at[0], at[0]);
        Intent messages = shadowOf(main).getNextStartedActivity();
        // Main is stopped while the message center runs, then restarted after the message click
        // finishes the center.
        controller.pause().stop();
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class, messages).setup().get();
        ListView list = center.findViewById(R.id.list_lv);
        TestSupport.waitFor("the messages", () -> list.getAdapter().getCount() > 0);
        assertEquals("31_000001", ((MessageModel) list.getAdapter().getItem(0)).messType);
        list.performItemClick(null, 0, 0);
        assertTrue(center.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.restart().resume();
        shown();
        // For OFFICE, segment index 1 holds list type 1, whose first row is the filing that sent
        // the message.
        TestSupport.waitFor("the 群宴分配 list", () -> ((MySegmentView) v(R.id.segment)).getSelectedIndex() == 1);
        assertEquals("消息跳转", rows(1, -1).get(0).organizerName);
    }

    @Test
    public void filterCodesFollowTheTab() {
        login(OFFICE);
        int id = file("已指定", "2031-05-01");
        // Assigned by OFFICE, so HELPER's first row has status 24_000002.
        call(true, "partmgrPartCheck/assignInstructor", "partId", id, "userId", "1006", "guidanceTimeStr", "2031-05-01");
        login(HELPER);
        open();
        assertEquals("24_000002", rows(0, -1).get(0).status);
        click(v(R.id.filter_iv));
        // third_cb on sub-tab 0 keeps only rows with status 24_000001.
        click(v(R.id.third_cb));
        only(0, m -> "24_000001".equals(m.status));
        tab(1);
        // On sub-tab 1 the filter labels change: second_cb is relabelled and third_cb is hidden.
        // second_cb then keeps only guideStatus 25_000001 in list type 2.
        assertEquals("未完成指导", ((TextView) v(R.id.second_cb)).getText().toString());
        assertEquals(View.GONE, v(R.id.third_cb).getVisibility());
        click(v(R.id.filter_iv));
        click(v(R.id.second_cb));
        only(2, m -> "25_000001".equals(m.guideStatus));
    }
}
