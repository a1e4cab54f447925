package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.approval;

import static cn.valsavel.zhihuishiyaojian.fuctions.my.MyTests.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.valsavel.mysegment.MySegmentView;
import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.fuctions.my.adapter.EateryListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.adapter.MyApprovalListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.EateryApproval;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.FlowCookAuditModel;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.MyStoreDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class MyApprovalListActivityTest {
    private MyApprovalListActivity a;

    private void cooks(String what, Predicate<FlowCookAuditModel> each) {
        TestSupport.waitFor(what, () -> {
            if (!(list().getAdapter() instanceof MyApprovalListAdapter)) return false;
            List<FlowCookAuditModel> l = ((MyApprovalListAdapter) list().getAdapter()).mList;
            return l != null && !l.isEmpty() && l.stream().allMatch(each);
        });
    }

    private void eateries(String what, Predicate<EateryApproval> each) {
        TestSupport.waitFor(what, () -> {
            if (!(list().getAdapter() instanceof EateryListAdapter)) return false;
            List<EateryApproval> l = ((EateryListAdapter) list().getAdapter()).mList;
            return l != null && !l.isEmpty() && l.stream().allMatch(each);
        });
    }

    private ListView list() {
        return a.findViewById(R.id.list_lv);
    }

    @Test
    public void bothSegmentsFilterAndSearch() {
        login("13800000003");
        a = Robolectric.buildActivity(MyApprovalListActivity.class).setup().get();
        cooks("the flow-cook applications", m -> m.custName != null);
        click(a.findViewById(R.id.filter_iv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.cb_layout).getVisibility());
        click(a.findViewById(R.id.first_cb));
        cooks("the passed ones", m -> "26_000002".equals(m.status));
        assertEquals(View.VISIBLE, row(list(), 0).findViewById(R.id.status_iv).getVisibility());
        click(a.findViewById(R.id.third_cb));
        cooks("passed and pending", m -> "26_000002".equals(m.status) || "26_000001".equals(m.status));
        click(a.findViewById(R.id.filter_iv));
        cooks("all again", m -> true);
        assertEquals(View.GONE, a.findViewById(R.id.cb_layout).getVisibility());

        ((MySegmentView) a.findViewById(R.id.segment)).getChildAt(1).performClick();
        eateries("the restaurant applications", e -> e.storeName != null);
        ((SearchView) a.findViewById(R.id.search_view)).setQuery("张三", true);
        eateries("the search result", e -> e.storeName.contains("张三"));
        click(a.findViewById(R.id.filter_iv));
        click(a.findViewById(R.id.second_cb));
        eateries("the rejected ones", e -> "34_000004".equals(e.chkStatus));
        EateryApproval first = ((EateryListAdapter) list().getAdapter()).mList.get(0);
        assertEquals("所属辖区：" + first.address, text(row(list(), 0), R.id.xiaqu));
        tap(list(), 0);
        Intent i = next(a);
        assertEquals(MyStoreDetailActivity.class.getName(), cls(i));
        assertEquals(first.cateringEnterpriseId, i.getIntExtra("id", 0));
        assertEquals(1, i.getIntExtra("type", 0));
    }
}
