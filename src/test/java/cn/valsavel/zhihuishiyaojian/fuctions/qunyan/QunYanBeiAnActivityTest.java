/*
 * Exercises the banquet filing screen in its three modes: new, edit and read-only. The screen is
 * chosen by the id and atype extras given to open. The new-filing test submits after each field to
 * check every refusal message in the screen's order. It then checks the saved record on the server
 * and the filing's row in the home fragment's list. The other tests cover a refused food-source
 * list, editing a filing that file created, and the locked view. Tapping, picking, photo upload
 * and server reads go through QunYanTests helpers, and the activity is kept in a field that the
 * small lookups here read.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.qunyan;

import static cn.valsavel.zhihuishiyaojian.TestSupport.newUser;
import static cn.valsavel.zhihuishiyaojian.fuctions.qunyan.QunYanTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;
import cn.valsavel.zhihuishiyaojian.utils.view.photoview.LEPhotoView;

@RunWith(RobolectricTestRunner.class)
public class QunYanBeiAnActivityTest {
    private QunYanBeiAnActivity activity;

    /**
     * Extras are added only when positive, so open(0, 0) starts a blank new filing; an id opens
     * that filing, and atype 2 opens it read-only.
     */
    private void open(int id, int atype) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), QunYanBeiAnActivity.class);
        if (id > 0) i.putExtra("id", id);
        if (atype > 0) i.putExtra("atype", atype);
        activity = Robolectric.buildActivity(QunYanBeiAnActivity.class, i).setup().get();
    }

    /**
     * Goes through a TextView cast, so it also reads buttons such as the submit button.
     */
    private String text(int id) {
        return et(id).getText().toString();
    }

    private TextView et(int id) {
        return activity.findViewById(id);
    }

    private void submitRefused(String message) {
        click(activity.findViewById(R.id.submit_button));
        toast(message);
    }

    /** Taps a picker field and chooses a row once its list has come from the server. */
    private void choose(int id, int position) {
        // The tap is repeated on every poll until a dialog is showing, because the picker has
        // nothing to show before its list arrives.
        TestSupport.waitFor("the list of " + id, () -> {
            click(et(id));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        pick(position);
    }

    /**
     * Depth-first search of the dialog's view tree for the first DatePicker; returns null if there
     * is none.
     */
    private static DatePicker findDate(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c instanceof DatePicker) return (DatePicker) c;
            if (c instanceof ViewGroup && findDate((ViewGroup) c) != null) return findDate((ViewGroup) c);
        }
        return null;
    }

    @Test
    public void newFilingIsCheckedFieldByFieldThenSavedAndListed() throws Exception {
        newUser();
        open(0, 0);
        assertEquals("提交", text(R.id.submit_button));
        ListView foods = activity.findViewById(R.id.list_lv);
        // The food-source list must have at least two rows: the test ticks boxes on all rows but
        // the last, then on the last.
        TestSupport.waitFor("the food sources", () -> foods.getAdapter().getCount() >= 2);

        submitRefused("请输入姓名");
        et(R.id.name_et).setText("新宴会");
        submitRefused("请输入举办者电话");
        et(R.id.phont_et).setText("12345");
        // "12345" is refused for its format; an 11-digit number passes.
        submitRefused("举办者电话格式有误，请重新输入");
        et(R.id.phont_et).setText("13912345678");
        submitRefused("请选择县/区");
        choose(R.id.area_et, 0);
        submitRefused("请选择街道/乡镇");
        choose(R.id.street_et, 0);
        submitRefused("请输入详细地址");
        et(R.id.address_et).setText("9组2号");
        submitRefused("请选择就餐类型");
        choose(R.id.type_et, 0);
        submitRefused("请输入就餐人数");
        // Zero, one past 100000, and a number too long for an int are each refused; 100000 itself
        // is then accepted.
        for (String bad : new String[]{"0", "100001", "99999999999"}) {
            et(R.id.number_et).setText(bad);
            submitRefused("就餐人数格式有误，请重新输入");
        }
        et(R.id.number_et).setText("100000");
        submitRefused("请选择就餐时间");
        click(et(R.id.time_et));
        // The month is zero-based, so 0 is January and the field shows 2031-01-05 with the
        // dialog's time.
        findDate((ViewGroup) dialog().getWindow().getDecorView()).updateDate(2031, 0, 5);
        ok();
        TestSupport.waitFor("the meal time", () -> text(R.id.time_et)
                .matches("2031-01-05 \\d{2}:\\d{2}"));
        submitRefused("请选择承办者类型");
        choose(R.id.cbz_type_et, 0);
        submitRefused("请输入承办者姓名");
        et(R.id.cbz_name_et).setText("王厨");
        submitRefused("请输入承办者电话");
        // Ten digits are refused, as for the organiser's phone.
        et(R.id.cbz_phont_et).setText("1391234567");
        submitRefused("承办者电话格式有误，请重新输入");
        et(R.id.cbz_phont_et).setText("13912345679");
        submitRefused("请选择主要食品原料及来源");
        // Ticking the second box on every row but the last is still refused. Once the last row has
        // its first box ticked, the food sources pass.
        for (int i = 0; i < foods.getAdapter().getCount() - 1; i++) {
            ((CheckBox) row(foods, i).findViewById(R.id.second_cb)).setChecked(true);
        }
        submitRefused("请选择主要食品原料及来源");
        ((CheckBox) row(foods, foods.getAdapter().getCount() - 1).findViewById(R.id.first_cb)).setChecked(true);
        submitRefused("请上传菜单");
        addPhoto(activity, activity.findViewById(R.id.photo_view));
        submitRefused("请选择水源类型");
        choose(R.id.shuiyuan_et, 0);
        submitRefused("请选择餐具消毒方法");
        choose(R.id.xiaodu_et, 0);
        submitRefused("请选择是否储存有毒有害物品");
        // Row 1 of this picker reads 是 and is saved as isToxicHarmful 1.
        choose(R.id.youhaiwupin_et, 1);
        assertEquals("是", text(R.id.youhaiwupin_et));

        click(activity.findViewById(R.id.submit_button));
        toast("添加成功");
        assertTrue(activity.isFinishing());

        // The new user's first listed filing is the one just saved.
        JSONObject saved = ((com.alibaba.fastjson.JSONArray) call(false, "partmgrPartInfo/list", "pageNum", 1).data)
                .getJSONObject(0);
        assertEquals("新宴会", saved.getString("organizerName"));
        assertEquals(100000, saved.getIntValue("eatNum"));
        assertEquals(1, saved.getIntValue("isToxicHarmful"));
        assertEquals("24_000001", saved.getString("status"));
        assertEquals(1, saved.getJSONArray("menuList").size());
        // The first food's second source is saved with status 1; row 0 was ticked in its second
        // box.
        assertEquals(1, saved.getJSONArray("foodResourceList").getJSONObject(0).getJSONArray("sourceList")
                .getJSONObject(1).getIntValue("sourceStatus"));

        // A bare host runs the home fragment so the new filing's list row can be checked. The row
        // shows the name followed by the type picked at row 0.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new QunYanHomeFragment()).commitNow();
        ListView list = host.findViewById(R.id.list_lv);
        TestSupport.waitFor("the filing list", () -> list.getAdapter().getCount() == 1);
        assertEquals("新宴会 婚宴", ((TextView) row(list, 0).findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void submitWithoutTheFoodSourcesAsksForThem() {
        // Consent is given, but the stored user is then removed, so the food-source list is
        // refused and no source can be ticked.
        TestSupport.consent();
        MyUtil.deleteUserInfoInDb(); // the session is gone: the food sources are refused
        open(0, 0);
        et(R.id.name_et).setText("无原料");
        et(R.id.phont_et).setText("13912345678");
        choose(R.id.area_et, 0);
        choose(R.id.street_et, 0);
        et(R.id.address_et).setText("9组2号");
        choose(R.id.type_et, 0);
        et(R.id.number_et).setText("50");
        click(et(R.id.time_et));
        // The meal time dialog is accepted with its preset date.
        ok();
        TestSupport.waitFor("the meal time", () -> !text(R.id.time_et).isEmpty());
        choose(R.id.cbz_type_et, 0);
        et(R.id.cbz_name_et).setText("王厨");
        et(R.id.cbz_phont_et).setText("13912345679");
        // Every other earlier field is filled, so submission stops at the food sources.
        submitRefused("请选择主要食品原料及来源");
    }

    @Test
    public void editOpensPrefilledAndUpdates() throws Exception {
        newUser();
        // The id that file returns is opened in edit mode, prefilled with the date given here at
        // midnight, 50 diners, 否, and one menu photo.
        int id = file("旧名字", "2031-01-02");
        open(id, 0);
        TestSupport.waitFor("the detail", () -> "旧名字".equals(text(R.id.name_et)));
        assertEquals("修改", text(R.id.submit_button));
        assertEquals("2031-01-02 00:00", text(R.id.time_et));
        assertEquals("50", text(R.id.number_et));
        assertEquals("否", text(R.id.youhaiwupin_et));
        assertEquals(1, ((LEPhotoView) activity.findViewById(R.id.photo_view)).getImageList().size());

        et(R.id.name_et).setText("新名字");
        // Picking street row 1 must store a street code different from the one checked below. The
        // meal time must stay unchanged.
        choose(R.id.street_et, 1);
        click(activity.findViewById(R.id.submit_button));
        toast("修改成功");
        assertTrue(activity.isFinishing());
        JSONObject d = obj("partmgrPartInfo/detail", "partId", id);
        assertEquals("新名字", d.getString("organizerName"));
        assertFalse("510502001000".equals(d.getString("streetCode")));
        assertEquals("2031-01-02 00:00", d.getString("eatTimeStr"));
    }

    @Test
    public void viewIsReadOnly() throws Exception {
        newUser();
        int id = file("只读", "2031-01-03");
        // atype 2 opens the filing read-only.
        open(id, 2);
        TestSupport.waitFor("the detail", () -> "只读".equals(text(R.id.name_et)));
        assertEquals(View.GONE, activity.findViewById(R.id.submit_button).getVisibility());
        for (int f : new int[]{R.id.name_et, R.id.area_et, R.id.number_et, R.id.time_et, R.id.youhaiwupin_et, R.id.other_info_et}) {
            assertFalse(et(f).isEnabled());
        }
        ListView foods = activity.findViewById(R.id.list_lv);
        assertFalse(row(foods, 0).findViewById(R.id.first_cb).isEnabled());
        assertTrue(((CheckBox) row(foods, 0).findViewById(R.id.first_cb)).isChecked());
        LEPhotoView photos = activity.findViewById(R.id.photo_view);
        // The photo grid holds only the existing photo, with no add cell after it.
        assertEquals("no add cell", 1, ((android.widget.GridView) photos.getChildAt(0)).getAdapter().getCount());
    }
}
