/*
 * Exercises the store list screen against the running backend, and each test starts only after the
 * first page and all three filter option lists have arrived. Rows are read from the
 * HomeListAdapter's data list and filter readiness by reflecting on the activity's option fields,
 * so both checks see the activity's state directly. Filter choices go through the picker dialog,
 * refresh and paging go through touch gestures built on the SmartRefreshLayout, and the real store
 * count comes from a direct backend query. Offline cases swap the default proxy selector and
 * restore it in a finally block.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.mingchu;

import static cn.valsavel.zhihuishiyaojian.fuctions.mingchu.MingChuTests.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.activity.MingChuListActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.adapter.HomeListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode.EnterpriseInfo;
import cn.valsavel.zhihuishiyaojian.utils.dialog.WPPopListView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/** The store list: its three filters, the name search, pull to refresh and paging. */
@RunWith(RobolectricTestRunner.class)
public class MingChuListActivityTest {
    private MingChuListActivity activity;
    private ListView list;

    @Before
    public void open() {
        TestSupport.consent();
        TestSupport.backendUp();
        activity = Robolectric.buildActivity(MingChuListActivity.class).setup().get();
        list = activity.findViewById(R.id.canguan_list);
        // Every test builds on this state: the filter tests need all three option lists, the
        // paging tests a full first page.
        TestSupport.waitFor("the first page and the filter options", () -> !rows().isEmpty()
                && loaded("levelList") && loaded("canguanTypeList") && loaded("areaList"));
    }

    /** Whether the options of a filter have come (a tap before that finds none). */
    private boolean loaded(String options) {
        try {
            // getDeclaredField finds only fields declared on MingChuListActivity itself; a renamed
            // field throws and fails setup with an AssertionError.
            java.lang.reflect.Field f = MingChuListActivity.class.getDeclaredField(options);
            f.setAccessible(true);
            return f.get(activity) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private List<EnterpriseInfo> rows() {
        List<EnterpriseInfo> data = ((HomeListAdapter) list.getAdapter()).data;
        // A null data list reads as empty, so the waits can poll before the first page without a
        // NullPointerException.
        return data == null ? new ArrayList<>() : data;
    }

    private void waitForRows(String what, Predicate<EnterpriseInfo> each) {
        // The emptiness check matters, because allMatch is true on no rows and the wait would pass
        // before any data came.
        TestSupport.waitFor(what, () -> !rows().isEmpty() && rows().stream().allMatch(each));
    }

    /** Opens a filter's picker, checks its title and chooses the entry with this text. */
    private void pick(int filter, String title, String choice) {
        click(activity.findViewById(filter));
        // The picker may not be showing at once after the tap, so the latest dialog is polled
        // until it is.
        TestSupport.waitFor("the picker", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        WPPopListView picker = find(dialog.getWindow().getDecorView(), WPPopListView.class);
        assertEquals(title, text(picker, R.id.title_tv));
        ListView options = picker.findViewById(R.id.list_lv);
        int index = 0;
        while (!choice.equals(options.getAdapter().getItem(index))) index++;
        options.performItemClick(null, index, index);
        // Selecting the entry is not enough; the OK button applies it, after which the filter's
        // label must read the choice.
        picker.findViewById(R.id.ok_tv).performClick();
        assertEquals(choice, text(activity.getWindow().getDecorView(), filter));
    }

    private static int approvedStores() throws Exception {
        // With a page size of 1 the backend's totalPages equals the number of stores, e.g. 30
        // stores give 30 pages.
        try (InputStream in = new URL("http://127.0.0.1:8440/syjapp/enterpriseInfo/query?pageNum=1&pageSize=1").openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), UTF_8)).getIntValue("totalPages");
        }
    }

    private void pull(float fromY, float toY) {
        SmartRefreshLayout layout = activity.findViewById(R.id.refresh_layout);
        // One time base for the whole gesture, with events 10 ms apart; pull(50, 400) drags down
        // through y=225 for a refresh, and pull(400, 50) drags up for load-more.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    private void pullUpAtTheEnd() {
        // The list is scrolled to the last row and must be unable to scroll further down, so the
        // upward pull reaches the footer and does not just scroll.
        list.setSelection(rows().size() - 1);
        TestSupport.waitFor("the list at its end", () -> !list.canScrollVertically(1));
        pull(400, 50);
    }

    @Test
    public void rowsShowTheStoreAndFiltersNarrowTheList() {
        EnterpriseInfo first = rows().get(0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(first.enterpriseName, text(row, R.id.mclz_home_list_name));
        assertEquals(first.address, text(row, R.id.mclz_home_list_address));
        assertEquals(first.phone, text(row, R.id.mclz_home_list_phone));
        // The first row's level must be one of the three known labels.
        assertTrue(text(row, R.id.dialog_safe_level_text).matches("优秀|良好|一般"));

        pick(R.id.mclz_list_level, "选择等级", "优秀");
        // The filters add up: the type narrows the level's result, and each wait needs every row
        // to carry all chosen codes.
        waitForRows("excellent stores", e -> "32_000001".equals(e.safetyLevel));
        pick(R.id.mclz_list_canguan, "选择类型", "快餐店");
        Predicate<EnterpriseInfo> excellentFastFood = e -> "33_000004".equals(e.restType) && "32_000001".equals(e.safetyLevel);
        waitForRows("excellent fast food", excellentFastFood);
        assertTrue(rows().stream().anyMatch(e -> "南城快餐一号店".equals(e.enterpriseName)));
        pick(R.id.mclz_list_xiaqu, "选择辖区", "东城区");
        // No store matches that area, and choosing all areas must bring back the level-and-type
        // matches.
        TestSupport.waitFor("no such store in 东城区", () -> rows().isEmpty());
        pick(R.id.mclz_list_xiaqu, "选择辖区", "所有辖区");
        waitForRows("the area filter lifted", excellentFastFood);
    }

    @Test
    public void nameSearchAndItsClearIcon() throws Exception {
        // The first load shows one page of at most 20 rows, so clearing the search must restore
        // min(20, total), e.g. 30 stores give 20 and 12 give 12.
        int all = Math.min(20, approvedStores());
        ((EditText) activity.findViewById(R.id.mclz_search_edit)).setText("好味道");
        // A store matches when either name holds the text, so both are checked in one contains
        // call.
        waitForRows("stores named 好味道", e -> (e.enterpriseName + e.cateringEnterpriseName).contains("好味道"));
        // At least the two seeded matches, yet fewer than the unfiltered count, so the search did
        // narrow the list.
        assertTrue(rows().size() >= 2 && rows().size() < all);
        click(activity.findViewById(R.id.mclz_search_cancle_icon));
        TestSupport.waitFor("every store again", () -> rows().size() == all);
    }

    @Test
    public void pullToRefreshReloadsPageOneAndLoadMoreOnlyWhileMorePagesExist() throws Exception {
        int total = approvedStores();
        // Exactly two pages are assumed: at 20 per page, a total from 21 to 40 makes page 2 the
        // last.
        assertTrue("the seed fills more than one page", total > 20 && total <= 40);
        assertEquals(20, rows().size());
        SmartRefreshLayout layout = activity.findViewById(R.id.refresh_layout);

        pull(50, 400);
        // Right after the gesture, before the reload answers, the layout must be refreshing.
        assertEquals(RefreshState.Refreshing, layout.getState());
        TestSupport.waitFor("the refresh", () -> layout.getState() == RefreshState.None);
        assertEquals("page 1 replaces the rows", 20, rows().size());

        pullUpAtTheEnd();
        assertEquals("page 1 of 2 offers load-more", RefreshState.Loading, layout.getState());
        TestSupport.waitFor("page 2", () -> layout.getState() == RefreshState.None);
        // Page 2 is appended to page 1, so the row count reaches the total.
        assertEquals("page 2 appended", total, rows().size());

        pullUpAtTheEnd();
        // After the last page an upward pull starts no load, so the state stays None.
        assertEquals("the last page offers no more", RefreshState.None, layout.getState());

        click(activity.findViewById(R.id.mclz_map));
        // The map button finishes the list screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRowWithALevelOfNoKnownCodeShowsNoLevel() {
        View row = list.getAdapter().getView(0, null, list);
        // Row 1 is changed and then rendered into row 0's recycled view, so the check also covers
        // a reused view losing its old level text.
        rows().get(1).safetyLevel = "32_000009"; // a code the server may add later
        assertEquals("", text(list.getAdapter().getView(1, row, list), R.id.dialog_safe_level_text));
    }

    @Test
    public void filterTapsWithoutTheirOptionsDoNothing() {
        offline(true);
        try {
            // Offline, the options of the filters never come.
            MingChuListActivity early = Robolectric.buildActivity(MingChuListActivity.class).setup().get();
            // All three filter taps come while the options are still null, and none of them may
            // open a dialog.
            for (int filter : new int[]{R.id.mclz_list_level, R.id.mclz_list_canguan, R.id.mclz_list_xiaqu}) {
                click(early.findViewById(filter));
            }
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            // Restoring the proxy in finally means a failure here cannot leave later tests
            // offline.
            offline(false);
        }
    }

    @Test
    public void aFailedPageEndsItsSpinnerAndIsAskedForAgain() throws Exception {
        int total = approvedStores();
        SmartRefreshLayout layout = activity.findViewById(R.id.refresh_layout);
        offline(true);
        try {
            // Both the refresh and the page-2 load fail offline, and each must still return the
            // layout to None.
            pull(50, 400);
            TestSupport.waitFor("the failed refresh to end", () -> layout.getState() == RefreshState.None);
            pullUpAtTheEnd();
            TestSupport.waitFor("the failed page 2 to end", () -> layout.getState() == RefreshState.None);
        } finally {
            offline(false);
        }
        // The failed calls leave the first page's 20 rows as they were.
        assertEquals(20, rows().size());
        pullUpAtTheEnd();
        // Back online, the same pull asks for page 2 again, so the failed page was not counted as
        // loaded.
        TestSupport.waitFor("page 2 after all", () -> rows().size() == total);
    }
}
