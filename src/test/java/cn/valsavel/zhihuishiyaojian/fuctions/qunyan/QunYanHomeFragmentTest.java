package cn.valsavel.zhihuishiyaojian.fuctions.qunyan;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.valsavel.mysegment.MySegmentView;
import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.adapter.QunYanHomeListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.QunYanModel;
import cn.valsavel.zhihuishiyaojian.fuctions.tabbar.MainActivity;
import com.hjm.bottomtabbar.BottomTabBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

@RunWith(RobolectricTestRunner.class)
public class QunYanHomeFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View root;

    /** The 群宴管理 tab of the main screen, as the logged-in user opens it. */
    private void open() {
        root = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((ViewGroup) ((BottomTabBar) main.findViewById(R.id.mb)).getTabBar()).getChildAt(3).performClick();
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
        return (T) root.findViewById(id);
    }

    private List<String> tabs() {
        MySegmentView s = v(R.id.segment);
        List<String> t = new ArrayList<>();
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

    private List<QunYanModel> rows(int type, int count) {
        TestSupport.waitFor(count + " rows of list " + type, () -> adapter().mList != null && adapter().type == type
                && adapter().mList.size() == count);
        return adapter().mList;
    }

    private List<QunYanModel> rows(int type) {
        TestSupport.waitFor("rows of list " + type, () -> adapter().mList != null && adapter().type == type
                && !adapter().mList.isEmpty());
        return adapter().mList;
    }

    private void search(String text) {
        EditText box = v(R.id.mclz_search_edit);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** A finger drag on the refresh layout: down pulls to refresh, up loads more. */
    private void drag(int dy) {
        list().setSelection(dy > 0 ? 0 : list().getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SmartRefreshLayout layout = v(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 1000, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 1000 + dy, 0));
    }

    @Test
    public void tabsFollowTheUserType() {
        String[][] cases = {{"13800000001", "群宴备案"}, {"13800000003", "群宴备案,群宴统计"}, {"13800000004", "群宴备案,群宴统计"},
                {OFFICE, "群宴备案,群宴分配,群宴指导,群宴统计"}, {HELPER, "群宴备案,群宴指导,群宴统计"}};
        for (String[] c : cases) {
            login(c[0]);
            open();
            assertEquals(c[0], c[1], String.join(",", tabs()));
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void statisticsTabShowsThePageForTheUsersArea() {
        for (String[] c : new String[][]{{"13800000003", "1"}, {OFFICE, "510502000000"}}) {
            login(c[0]);
            open();
            rows(0);
            TestSupport.waitFor("the county code", () -> {
                tab(tabs().size() - 1);
                return shadowOf((android.webkit.WebView) v(R.id.web_view)).getLastLoadedUrl()
                        .endsWith("code=" + c[1]);
            });
            assertEquals("http://qunyan.example:8440/mobile/index.html#/group?code=" + c[1],
                    shadowOf((android.webkit.WebView) v(R.id.web_view)).getLastLoadedUrl());
            assertEquals(View.VISIBLE, v(R.id.web_view).getVisibility());
            tab(0);
            assertEquals(View.GONE, v(R.id.web_view).getVisibility());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void filingListPagesFiltersSearchesAndRefreshes() throws Exception {
        newUser();
        for (int i = 0; i < 11; i++) file("宴" + i, "2031-02-01");
        open();
        assertEquals("宴10 婚宴", ((TextView) row(list(), 0).findViewById(R.id.title_tv)).getText().toString());
        rows(0, 10);
        drag(-600);
        rows(0, 11);
        assertEquals(RefreshState.None, ((SmartRefreshLayout) v(R.id.refresh_layout)).getState());

        click(v(R.id.filter_iv));
        assertEquals(View.VISIBLE, v(R.id.cb_layout).getVisibility());
        click(v(R.id.first_cb));
        rows(0, 0);
        TestSupport.waitFor("the empty view", () -> v(R.id.no_data_tv).getVisibility() == View.VISIBLE);
        click(v(R.id.third_cb));
        rows(0, 10);
        click(v(R.id.filter_iv));
        assertEquals(View.GONE, v(R.id.cb_layout).getVisibility());

        search("宴3");
        assertEquals("宴3", rows(0, 1).get(0).organizerName);
        search("");
        drag(600);
        rows(0, 10);
        controller.pause().resume();
        rows(0, 10);
    }

    @Test
    public void deleteAsksThenRemovesTheRow() throws Exception {
        newUser();
        file("留下", "2031-03-01");
        file("删掉", "2031-03-01");
        open();
        View row = row(list(), 0);
        assertEquals("删掉 婚宴", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.edit_layout).getVisibility());
        row.findViewById(R.id.delete_layout).performClick();
        assertEquals("确定删除吗？", ((TextView) dialog().findViewById(R.id.subtitle_tv)).getText().toString());
        ok();
        toast("删除成功");
        assertEquals("留下", rows(0, 1).get(0).organizerName);
        assertEquals(1, com.alibaba.fastjson.JSON.parseArray(com.alibaba.fastjson.JSON.toJSONString(
                call(false, "partmgrPartInfo/list", "pageNum", 1).data)).size());

        row(list(), 0).findViewById(R.id.edit_layout).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(QunYanBeiAnActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(rows(0, 1).get(0).partId, edit.getIntExtra("id", 0));
    }

    @Test
    public void officeAssignsACoordinatorAndTheListRefreshes() throws Exception {
        newUser();
        String name = "分配" + System.nanoTime() % 100000;
        file(name, "2031-04-01");
        login(OFFICE);
        open();
        rows(0);
        tab(1);
        rows(1);
        search(name);
        TestSupport.waitFor("the filing", () -> rows(1).size() == 1 && name.equals(rows(1).get(0).organizerName));
        View row = row(list(), 0);
        assertEquals("指定协管员", ((TextView) row.findViewById(R.id.orange_tv)).getText().toString());
        row.findViewById(R.id.orange_layout).performClick();
        Dialog assign = dialog();

        assign.findViewById(R.id.sure_button).performClick();
        toast("请选择指导人员");
        TestSupport.waitFor("the guide persons", () -> {
            assign.findViewById(R.id.person_et).performClick();
            return ShadowDialog.getLatestDialog() != assign;
        });
        pick(0);
        assertEquals("孙协管", ((EditText) assign.findViewById(R.id.person_et)).getText().toString());
        assign.findViewById(R.id.sure_button).performClick();
        toast("请选择指导时间");
        assign.findViewById(R.id.time_et).performClick();
        ok();
        TestSupport.waitFor("the date", () -> ((EditText) assign.findViewById(R.id.time_et)).getText().toString()
                .matches("\\d{4}-\\d{2}-\\d{2}"));
        assign.findViewById(R.id.sure_button).performClick();
        toast("分配成功");
        assertFalse(assign.isShowing());

        TestSupport.waitFor("the refreshed row", () -> "24_000002".equals(rows(1).get(0).status));
        row = row(list(), 0);
        assertEquals("修改协管员", ((TextView) row.findViewById(R.id.orange_tv)).getText().toString());
        assertEquals("指导人员：孙协管", ((TextView) row.findViewById(R.id.guide_person_tv)).getText().toString());
    }

    @Test
    public void messageBroadcastJumpsToTheSubTab() {
        login(HELPER);
        open();
        rows(0);
        main.sendBroadcast(new Intent("qunyan_f").putExtra("type", "TYPE1").putExtra("ji", 2));
        controller.pause().resume();
        TestSupport.waitFor("the guidance tab", () -> ((MySegmentView) v(R.id.segment)).getSelectedIndex() == 1);
        assertEquals("25_000001", rows(2).get(0).guideStatus);
        main.sendBroadcast(new Intent("qunyan_f").putExtra("type", "TYPE1").putExtra("ji", 0));
        controller.pause().resume();
        TestSupport.waitFor("the filing tab", () -> ((MySegmentView) v(R.id.segment)).getSelectedIndex() == 0);
        rows(0);
    }

    @Test
    public void filterCodesFollowTheTab() {
        login(HELPER);
        open();
        rows(0);
        click(v(R.id.filter_iv));
        click(v(R.id.third_cb));
        TestSupport.waitFor("only 待指定 filings", () -> {
            List<QunYanModel> l = rows(0);
            for (QunYanModel m : l) if (!"24_000001".equals(m.status)) return false;
            return true;
        });
        tab(1);
        assertEquals("未完成指导", ((TextView) v(R.id.second_cb)).getText().toString());
        assertEquals(View.GONE, v(R.id.third_cb).getVisibility());
        click(v(R.id.filter_iv));
        click(v(R.id.second_cb));
        TestSupport.waitFor("only unfinished guidance", () -> {
            for (QunYanModel m : rows(2)) if (!"25_000001".equals(m.guideStatus)) return false;
            return true;
        });
        click(v(R.id.second_cb));
        click(v(R.id.first_cb));
        TestSupport.waitFor("only finished guidance", () -> {
            for (QunYanModel m : rows(2)) if (!"25_000002".equals(m.guideStatus)) return false;
            return true;
        });
        assertTrue(rows(2).size() >= 1);
    }
}
