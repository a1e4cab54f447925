/*
 * Checks the supervision list and the QR-code lookup, both searched through an LESearchView whose
 * text field is filled and then sent an Enter key. The search assertions use results fetched from
 * the server with the same filters, so they follow the live data. Tapping a row must then start
 * the matching detail screen with its extras.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions;

import static cn.valsavel.zhihuishiyaojian.fuctions.my.MyTests.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;
import androidx.recyclerview.widget.RecyclerView;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import cn.valsavel.zhihuishiyaojian.*;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.StoreDetailActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode.EnterpriseInfo;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.qrcode.QrcodeSearchActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.StoreQRCodeDetailActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.supervise.EnterpriseSupervisionActivity;
import cn.valsavel.zhihuishiyaojian.utils.view.LESearchView;

/** 企业监管 (EnterpriseSupervisionActivity) and 企业二维码查询 (QrcodeSearchActivity). */
@RunWith(RobolectricTestRunner.class)
public class SearchListsTest {

    /** Types the keyword and presses Enter, as on the keyboard. */
    private static void search(LESearchView v, String keyword) {
        v.search_edit_text.setText(keyword);
        // Only a key-down Enter is sent; that is what triggers the search here.
        v.search_edit_text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void supervisionListsApprovedRestaurantsByName() {
        login("13800000003");
        EnterpriseSupervisionActivity a = Robolectric.buildActivity(EnterpriseSupervisionActivity.class).setup().get();
        RecyclerView rows = a.findViewById(R.id.list_view);
        // Waits for a full first load before searching, so the search result replaces a list that
        // has already been filled.
        TestSupport.waitFor("the restaurants", () -> rows.getAdapter().getItemCount() >= 6);
        search(a.findViewById(R.id.search_view), "好味道");
        // Uses the same name, status filter and page size as the screen, so the expected count
        // matches what one page of the list can hold.
        List<?> found = (List<?>) call(false, "myCateringEnterpriseCheck/list", "name", "好味道", "chkStatusList", "34_000003", "pageSize", 20).data;
        // The count and the first row's name must both match the server's answer.
        TestSupport.waitFor("the search result", () -> rows.getAdapter().getItemCount() == found.size() && rows.getChildCount() > 0
                && text(rows.getChildAt(0), R.id.en_name_tv).equals(((Map<?, ?>) found.get(0)).get("storeName")));
        assertTrue(text(rows.getChildAt(0), R.id.person_tv).startsWith("负责人："));
        // Tapping the first row opens the store detail with both ids set.
        rows.getChildAt(0).performClick();
        Intent i = next(a);
        assertEquals(StoreDetailActivity.class.getName(), cls(i));
        assertNotNull(i.getStringExtra("id"));
        assertNotNull(i.getStringExtra("ceid"));
    }

    /** A refused page 2 ends the load-more: scrolling to the end again brings it. */
    @Test
    public void supervisionPageTwoAfterARefusal() throws Exception {
        login("13800000003");
        EnterpriseSupervisionActivity a = Robolectric.buildActivity(EnterpriseSupervisionActivity.class).setup().get();
        RecyclerView rows = a.findViewById(R.id.list_view);
        // Page 1 is full at 20 rows, which makes the next scroll ask for page 2.
        TestSupport.waitFor("page 1", () -> rows.getAdapter().getItemCount() == 20 && rows.getChildCount() > 0);
        // Under an ordinary account, the page-2 request made by the scroll below is refused.
        login("13800000001");
        rows.scrollBy(0, 1000000);
        // Sleeps between waits give the refused request time to come back and end the load-more.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(400);
            TestSupport.waitFor("the refused page 2", () -> true);
        }
        login("13800000003");
        // Scrolling to the top and back to the end asks for page 2 again, now under the supervisor
        // account.
        rows.scrollBy(0, -1000000);
        rows.scrollBy(0, 1000000);
        TestSupport.waitFor("page 2", () -> rows.getAdapter().getItemCount() > 20);
    }

    @Test
    public void qrLookupFindsEnterprisesByKeyword() throws Exception {
        login(OFFICE);
        QrcodeSearchActivity a = Robolectric.buildActivity(QrcodeSearchActivity.class).setup().get();
        RecyclerView rows = a.findViewById(R.id.list_view);
        // An empty keyword must send no request, so after a pause the list is still empty.
        search(a.findViewById(R.id.search_view), "");
        Thread.sleep(500);
        TestSupport.waitFor("nothing", () -> true);
        assertEquals("an empty keyword asks for nothing", 0, rows.getAdapter().getItemCount());
        search(a.findViewById(R.id.search_view), "餐饮");
        TestSupport.waitFor("the enterprises", () -> rows.getChildCount() > 0);
        String name = text(rows.getChildAt(0), R.id.text_view);
        assertTrue(name.contains("餐饮"));
        rows.getChildAt(0).performClick();
        Intent i = next(a);
        assertEquals(StoreQRCodeDetailActivity.class.getName(), cls(i));
        // The detail screen gets type 1 and the tapped enterprise, whose name must match the row.
        assertEquals(1, i.getIntExtra("type", 0));
        assertEquals(name, ((EnterpriseInfo) i.getSerializableExtra("en")).enterpriseName);
    }
}
