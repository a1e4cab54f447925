/*
 * Tests the owner's store list. listPagesAndOpensDetail creates 21 stores, so the list needs two
 * pages of 20, and checks that the newest comes first. It makes one load-more fail by deleting the
 * stored login, then makes it succeed after logging back in. It also checks the intents sent by a
 * row tap and by the add button. editAndDelete uses one store under review and one draft. It
 * checks that only the draft offers delete, that edit opens the add-store hub for that store, and
 * that delete removes the row here and on the server.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store;

import static cn.valsavel.zhihuishiyaojian.TestSupport.newUser;
import static cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.StoreSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.add.StoreAddHomeActivity;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

@RunWith(RobolectricTestRunner.class)
public class MyStoreListActivityTest {

    /** 21 stores: 20 on the first page, the last one after pulling up (again, once a refused try is over); a row opens its detail. */
    @Test
    public void listPagesAndOpensDetail() throws Exception {
        String phone = newUser();
        int first = newStore("店0");
        // Stores 1 to 20 follow store 0, giving 21 in all, one more than the first page holds.
        for (int i = 1; i < 21; i++) newStore("店" + i);
        MyStoreListActivity a = start(MyStoreListActivity.class, intent(MyStoreListActivity.class));
        assertEquals("我的餐饮企业", a.titleTv.getText().toString());
        ListView lv = a.findViewById(R.id.my_eatery_list);
        TestSupport.waitFor("the first page", () -> lv.getAdapter().getCount() == 20);
        // The newest store heads the list, so 店20 is row 0 and the first store created ends up at
        // index 20.
        assertEquals("店20", text(lv.getAdapter().getView(0, null, lv), R.id.my_eatery_item_title_text));
        // logged out meanwhile, the next page is refused: the footer goes, and after logging in again it loads
        MyUtil.deleteUserInfoInDb();
        RefreshLayout rl = a.findViewById(R.id.refresh_layout);
        pullUp(a, lv);
        // The state is read right after the pull, before any wait, to show that a load was
        // started.
        assertEquals(RefreshState.Loading, rl.getState());
        // Returning to None after the refused load lets the second pull below start a fresh load.
        TestSupport.waitFor("the refused page", () -> rl.getState() == RefreshState.None);
        login(phone);
        pullUp(a, lv);
        TestSupport.waitFor("the second page", () -> lv.getAdapter().getCount() == 21);

        tap(lv, 20);
        Intent i = next(a, MyStoreDetailActivity.class);
        // Row 20 is the oldest store, so its id must equal first, and it opens view-only with type
        // 1.
        assertEquals(first, i.getIntExtra("id", 0));
        assertTrue(i.getBooleanExtra("showOnly", false));
        assertEquals(1, i.getIntExtra("type", 0));
        click(a, R.id.add_button);
        i = next(a, StoreAddHomeActivity.class);
        // The add button opens the hub without an id, unlike the edit button.
        assertFalse(i.hasExtra("id"));
    }

    /** Edit opens the add-store hub for the row; delete asks, then removes it here and on the server. A store under review offers neither. */
    @Test
    public void editAndDelete() throws Exception {
        newUser();
        int pending = newStore("审核中的店");
        call(false, "myCateringEnterprise/commitAuth", "cateringEnterpriseId", pending);
        int draft = newStore("草稿店");
        MyStoreListActivity a = start(MyStoreListActivity.class, intent(MyStoreListActivity.class));
        ListView lv = a.findViewById(R.id.my_eatery_list);
        TestSupport.waitFor("the stores", () -> lv.getAdapter().getCount() == 2);
        // Rows are built straight from the adapter, so their buttons can be clicked without laying
        // out the ListView.
        View row0 = lv.getAdapter().getView(0, null, lv), row1 = lv.getAdapter().getView(1, null, lv);
        assertEquals("草稿店", text(row0, R.id.my_eatery_item_title_text));
        // The draft sorts first, and the store under review in row 1 hides its delete button.
        assertEquals(View.GONE, row1.findViewById(R.id.my_eatery_item_del_btn).getVisibility());

        row0.findViewById(R.id.my_eatery_item_update_btn).performClick();
        Intent i = next(a, StoreAddHomeActivity.class);
        assertEquals(draft, i.getIntExtra("id", 0));
        StoreAddHomeActivity hub = start(StoreAddHomeActivity.class, i);
        assertEquals("好味道餐饮有限公司", hub.titleTv.getText().toString());
        // 已完成> in over_text marks the draft's steps as done, and the submit button must then be
        // enabled.
        TestSupport.waitFor("the steps", () -> "已完成>".equals(text(hub, R.id.over_text)));
        assertTrue(hub.findViewById(R.id.my_eatery_add_submit_btn).isEnabled());

        row0.findViewById(R.id.my_eatery_item_del_btn).performClick();
        confirm();
        toast("删除成功");
        // The confirmed delete drops the row from the adapter and leaves one store on the server.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(1, ((com.alibaba.fastjson.JSONArray) call(false, "myCateringEnterprise/list", "pageNum", 1).data).size());
    }
}
