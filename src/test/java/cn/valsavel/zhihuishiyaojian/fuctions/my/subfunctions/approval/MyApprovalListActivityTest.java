/*
 * Exercises the approval list, which has two segments. Segment 0 lists flow-cook applications as
 * FlowCookAuditModel items, and segment 1 lists restaurant applications as EateryApproval items.
 * The rows helper waits until every adapter item has the expected type and passes a predicate.
 * That lets each test wait out the reload that follows a filter tick, a segment switch, a search
 * or a page pull. The field a holds the activity each test builds, and list() reads the ListView
 * from it again on every call. The tests cover filtering and search, page resets after load-more,
 * filters carried across segments, and refused page loads.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.approval;

import static cn.valsavel.zhihuishiyaojian.fuctions.my.MyTests.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.*;
import java.util.*;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import cn.valsavel.mysegment.MySegmentView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import cn.valsavel.zhihuishiyaojian.*;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.*;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.MyStoreDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class MyApprovalListActivityTest {
    /**
     * Set by each test before rows() or list() is used, since both read it.
     */
    private MyApprovalListActivity a;

    /** Waits until the list shows rows of this kind, each one matching. */
    private <T> void rows(String what, Class<T> kind, Predicate<T> each) {
        TestSupport.waitFor(what, () -> {
            // A null adapter counts as zero rows.
            int n = list().getAdapter() == null ? 0 : list().getAdapter().getCount();
            for (int i = 0; i < n; i++) {
                Object o = list().getAdapter().getItem(i);
                if (!kind.isInstance(o) || !each.test(kind.cast(o))) return false;
            }
            // Zero rows never satisfy the wait, so a list that is empty or still loading keeps it
            // waiting. A single mismatched item also keeps it waiting, such as a leftover row of
            // the other segment's type.
            return n > 0;
        });
    }

    private ListView list() {
        return a.findViewById(R.id.list_lv);
    }

    @Test
    public void bothSegmentsFilterAndSearch() {
        login("13800000003");
        a = Robolectric.buildActivity(MyApprovalListActivity.class).setup().get();
        rows("the flow-cook applications", FlowCookAuditModel.class, m -> m.custName != null);
        // Remembered so that closing the filter can be checked to bring back the same unfiltered
        // count.
        int all = list().getCount();
        click(a.findViewById(R.id.filter_iv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.cb_layout).getVisibility());
        click(a.findViewById(R.id.first_cb));
        // Ticking the first box must leave only rows with the status code this test calls passed.
        rows("the passed ones", FlowCookAuditModel.class, m -> "26_000002".equals(m.status));
        assertEquals(View.VISIBLE, row(list(), 0).findViewById(R.id.status_iv).getVisibility());
        click(a.findViewById(R.id.third_cb));
        // Ticking a second box widens the filter to the union of both codes instead of replacing
        // the first.
        rows("passed and pending", FlowCookAuditModel.class, m -> "26_000002".equals(m.status) || "26_000001".equals(m.status));
        click(a.findViewById(R.id.filter_iv));
        // Tapping the filter icon again hides the boxes, and the wait below shows it also drops
        // the status filtering.
        assertEquals(View.GONE, a.findViewById(R.id.cb_layout).getVisibility());
        TestSupport.waitFor("all again", () -> list().getCount() == all);

        ((MySegmentView) a.findViewById(R.id.segment)).getChildAt(1).performClick();
        // Switching to segment 1 must replace the adapter's items with EateryApproval rows.
        rows("the restaurant applications", EateryApproval.class, e -> e.storeName != null);
        ((SearchView) a.findViewById(R.id.search_view)).setQuery("张三", true);
        // The query may match either the store name or the enterprise name, so the check tests the
        // two joined together.
        rows("the search result", EateryApproval.class, e -> (e.storeName + e.cateringEnterpriseName).contains("张三"));
        click(a.findViewById(R.id.filter_iv));
        click(a.findViewById(R.id.second_cb));
        rows("the rejected ones", EateryApproval.class, e -> "34_000004".equals(e.chkStatus));
        EateryApproval first = (EateryApproval) list().getAdapter().getItem(0);
        // Each row shows its address under the jurisdiction label.
        assertEquals("所属辖区：" + first.address, text(row(list(), 0), R.id.xiaqu));
        tap(list(), 0);
        Intent i = next(a);
        assertEquals(MyStoreDetailActivity.class.getName(), cls(i));
        // The tapped row's enterprise id is sent as the id extra, together with type 1.
        assertEquals(first.cateringEnterpriseId, i.getIntExtra("id", 0));
        assertEquals(1, i.getIntExtra("type", 0));
    }

    /** After a load-more, a resume and a filter tap each show page 1 alone again. */
    @Test
    public void loadMoreThenFilterOrResumeStartsAtPageOne() {
        login(OFFICE);
        ActivityController<MyApprovalListActivity> c = Robolectric.buildActivity(MyApprovalListActivity.class).setup();
        a = c.get();
        rows("page 1", FlowCookAuditModel.class, m -> true);
        // The size of page 2 is read straight from the backend, so the appended count can be
        // checked exactly. Page 1 is expected to hold 10 rows.
        int more = ((List<?>) call(false, "myFlowCookCheck/list", "pageNum", 2).data).size();
        assertEquals(10, list().getCount());
        // Runs the same cycle twice: a pause and resume the first time, a filter tap the second
        // time, each after page 2 has been appended.
        for (Runnable again : new Runnable[]{() -> c.pause().resume(), () -> click(a.findViewById(R.id.filter_iv))}) {
            pullUp(list(), a.findViewById(R.id.refresh_layout));
            TestSupport.waitFor("page 2 appended", () -> list().getCount() == 10 + more);
            again.run();
            TestSupport.waitFor("page 1 again", () -> list().getCount() == 10);
            Set<String> ids = new HashSet<>();
            // Collecting cookId values in a set catches any row that appears twice after page 1 is
            // reloaded.
            for (int i = 0; i < 10; i++) assertTrue("no row twice", ids.add(((FlowCookAuditModel) list().getAdapter().getItem(i)).cookId));
        }
    }

    /** Statuses ticked on one tab filter the other tab by its own codes. */
    @Test
    public void tickedStatusFiltersTheOtherTabToo() {
        login("13800000003");
        a = Robolectric.buildActivity(MyApprovalListActivity.class).setup().get();
        click(a.findViewById(R.id.filter_iv));
        click(a.findViewById(R.id.first_cb));
        rows("the passed ones", FlowCookAuditModel.class, m -> "26_000002".equals(m.status));
        ((MySegmentView) a.findViewById(R.id.segment)).getChildAt(1).performClick();
        // The passed box ticked on segment 0 must filter segment 1 by that segment's own passed
        // code, which differs from segment 0's code.
        rows("the passed restaurants", EateryApproval.class, e -> "34_000003".equals(e.chkStatus));
    }

    /** A refused load-more or refresh stops its spinner, and the next pull asks for page 2 again. */
    @Test
    public void refusedLoadEndsSpinnerAndPageTwoComesLater() {
        login(OFFICE);
        a = Robolectric.buildActivity(MyApprovalListActivity.class).setup().get();
        rows("page 1", FlowCookAuditModel.class, m -> true);
        int more = ((List<?>) call(false, "myFlowCookCheck/list", "pageNum", 2).data).size();
        SmartRefreshLayout layout = a.findViewById(R.id.refresh_layout);
        // Switching to another account makes the next load-more and refresh refused. Each must
        // still bring the layout back to RefreshState.None.
        login("13800000001");
        pullUp(list(), layout);
        TestSupport.waitFor("the refused load-more to end", () -> layout.getState() == RefreshState.None);
        layout.autoRefresh();
        TestSupport.waitFor("the refused refresh to end", () -> layout.getState() == RefreshState.None);
        login(OFFICE);
        pullUp(list(), layout);
        // Back on the first account, the next pull must ask for page 2 again, so exactly more rows
        // are added to the original 10.
        TestSupport.waitFor("page 2 appended", () -> list().getCount() == 10 + more);
    }
}
