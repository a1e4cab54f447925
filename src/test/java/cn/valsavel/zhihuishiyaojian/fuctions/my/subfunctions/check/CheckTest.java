/*
 * Covers the inspection screens. The first test opens the inspector's list and filters it by
 * result through LEFilterView's first box. It then searches by store name and opens a row, which
 * must show AddCheckActivity read-only. The second test drives LEFilterView on its own and records
 * each codes string its callback reports. The third fills AddCheckActivity one required field at a
 * time, with each submit naming the next missing field, and finally reads the saved record back
 * from the backend.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.check;

import static cn.valsavel.zhihuishiyaojian.TestSupport.newUser;
import static cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.StoreSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.DictEntity;
import cn.valsavel.zhihuishiyaojian.utils.view.LEFilterView;
import cn.valsavel.zhihuishiyaojian.utils.view.photoview.LEPhotoView;

@RunWith(RobolectricTestRunner.class)
public class CheckTest {

    /** The inspector's list: rows, the result filter, the store search, and a row opened read-only. */
    @Test
    public void listFilterSearchAndView() throws Exception {
        login("13800000005");
        LEMyCheckListActivity a = start(LEMyCheckListActivity.class, intent(LEMyCheckListActivity.class));
        RecyclerView rv = a.findViewById(R.id.list_view);
        TestSupport.waitFor("the checks", () -> rv.getAdapter().getItemCount() == 2);
        assertEquals("西城小厨", text(row(rv, 0), R.id.shop_tv));
        assertEquals("巡检人:钱监管", text(row(rv, 0), R.id.person_tv));
        assertEquals("不合格", text(row(rv, 0), R.id.result_tv));
        LEFilterView filter = a.findViewById(R.id.filter_view);
        filter.cb0.setChecked(true);
        // Checking cb0 narrows the list to the single 合格 row, and unchecking it must bring both
        // rows back.
        TestSupport.waitFor("合格 only", () -> rv.getAdapter().getItemCount() == 1 && "合格".equals(text(row(rv, 0), R.id.result_tv)));
        filter.cb0.setChecked(false);
        TestSupport.waitFor("all checks again", () -> rv.getAdapter().getItemCount() == 2);
        // The store search narrows the list the same way the result filter does.
        search(filter.search_view, "西城");
        TestSupport.waitFor("西城 only", () -> rv.getAdapter().getItemCount() == 1 && "西城小厨".equals(text(row(rv, 0), R.id.shop_tv)));

        // Opening a row reuses AddCheckActivity as a viewer. The store picker and submit bar are
        // hidden, the items field cannot take focus, and the saved result and photo are shown.
        row(rv, 0).performClick();
        AddCheckActivity v = follow(a, AddCheckActivity.class);
        TestSupport.waitFor("the record", () -> "西城小厨".equals(text(v, R.id.shop_tv)));
        assertEquals(View.GONE, v.findViewById(R.id.shop_name_layout).getVisibility());
        assertEquals("冷藏设施、从业人员健康证", text(v, R.id.item_et));
        assertFalse(v.findViewById(R.id.item_et).isFocusable());
        assertTrue(((RadioButton) v.findViewById(R.id.rb1)).isChecked());
        assertEquals(View.GONE, v.findViewById(R.id.submit_layout).getVisibility());
        assertEquals(1, ((LEPhotoView) v.findViewById(R.id.photo_view)).getImageList().size());
    }

    /** Fewer filter entries while a later box is checked: the reset reports the boxes as they were. */
    @Test
    public void filterTakesFewerEntries() {
        LEFilterView f = new LEFilterView(RuntimeEnvironment.getApplication());
        f.setDicts(List.of(new DictEntity("合格", "1"), new DictEntity("不合格", "0")));
        List<String> got = new ArrayList<>();
        // Each report is the comma-joined codes of the checked boxes, appended in the order the
        // callbacks arrive.
        f.setmCallback((key, codes) -> got.add(codes));
        f.cb0.setChecked(true);
        f.cb1.setChecked(true);
        f.setDicts(List.of(new DictEntity("合格", "1")));
        // Checking cb0 reports 1, and checking cb1 reports 1,0. The reset to a single entry then
        // reports 0 and then an empty string, which matches cb0 being cleared while cb1 was still
        // checked, then cb1. cb1 ends hidden.
        assertEquals(List.of("1", "1,0", "0", ""), got);
        assertEquals(View.GONE, f.cb1.getVisibility());
    }

    /** A new inspection: the checks in their order, the store picker, the location, a photo, the result. */
    @Test
    public void addCheck() throws Exception {
        newUser();
        AddCheckActivity a = start(AddCheckActivity.class, intent(AddCheckActivity.class));
        // Each submit with a field still missing shows a toast naming that field. The steps below
        // fill one field per submit, so the toasts pin the order in which the screen validates.
        click(a, R.id.submit_layout);
        toast("请选择检查门店");

        click(a, R.id.shop_name_layout);
        ShopSelectActivity s = follow(a, ShopSelectActivity.class);
        search(s.findViewById(R.id.search_view), "老街");
        row(s.findViewById(R.id.list_view), 0).performClick();
        // Returns the picker's result to the add screen, which must then show the chosen store.
        returnTo(a, s);
        assertEquals("老街火锅", text(a, R.id.shop_et));

        click(a, R.id.submit_layout);
        toast("请获取检查地点");
        click(a, R.id.address_tv);
        // The location arrives after the tap, so the test waits for the field to become non-empty.
        TestSupport.waitFor("the location", () -> ((EditText) a.findViewById(R.id.address_et)).length() > 0);
        click(a, R.id.submit_layout);
        toast("请输入检查项目");
        type(a, R.id.item_et, "餐具消毒");
        click(a, R.id.submit_layout);
        toast("请上传现场检查照片");
        addPhoto(a, a.findViewById(R.id.photo_view));
        click(a, R.id.submit_layout);
        toast("请选择检查结果");
        ((RadioButton) a.findViewById(R.id.rb0)).setChecked(true);
        click(a, R.id.submit_layout);
        toast("添加成功");
        // A successful add shows its toast and finishes the screen.
        assertTrue(a.isFinishing());

        // The first item of page 1 is taken as the new check. Its fields must match what was
        // entered, with rb0 stored as result 1 and one image.
        JSONObject saved = ((JSONArray) call(false, "myCheck/list", "pageNum", 1).data).getJSONObject(0);
        assertEquals("老街火锅", saved.getString("storeName"));
        assertEquals("示例市东城区东关街1号", saved.getString("checkAddress"));
        assertEquals(1, saved.getIntValue("checkResult"));
        assertEquals(1, saved.getJSONArray("imgList").size());
    }
}
