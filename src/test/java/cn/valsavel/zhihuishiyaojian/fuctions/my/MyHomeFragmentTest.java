package cn.valsavel.zhihuishiyaojian.fuctions.my;

import static cn.valsavel.zhihuishiyaojian.fuctions.my.MyTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.fuctions.login.LoginActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.login.RegisterActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.adapter.MyHomeListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.MyHomeListModel;
import cn.valsavel.zhihuishiyaojian.fuctions.my.view.ComplaintsReportView;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.MyApplication;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

@RunWith(RobolectricTestRunner.class)
public class MyHomeFragmentTest {
    private FragmentActivity host;
    private View view;

    /** The 我的 tab as MainActivity shows it. */
    private void open() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyHomeFragment()).commitNow();
        view = host.findViewById(R.id.head_info_rl).getRootView();
    }

    private ListView list() {
        return host.findViewById(R.id.list_lv);
    }

    private String shown(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /** The titles of the menu rows (spacers left out), once the list is drawn. */
    private List<String> menu(String firstRow) {
        TestSupport.waitFor("the menu", () -> !menuNow().isEmpty() && menuNow().get(0).equals(firstRow));
        return menuNow();
    }

    private List<String> menuNow() {
        List<String> t = new ArrayList<>();
        List<MyHomeListModel> l = ((MyHomeListAdapter) list().getAdapter()).mList;
        if (l != null) for (MyHomeListModel m : l) if (m.emptyType == 1) t.add(m.title);
        return t;
    }

    private int position(String title) {
        List<MyHomeListModel> l = ((MyHomeListAdapter) list().getAdapter()).mList;
        for (int i = 0; i < l.size(); i++) if (title.equals(l.get(i).title)) return i;
        throw new AssertionError("no row " + title);
    }

    /** Taps a row and returns the screen it opens. */
    private Intent tapRow(String title) {
        tap(list(), position(title));
        return next(host);
    }

    @Test
    public void loggedOutShowsLogInAndRegisterEntries() {
        TestSupport.consent();
        MyApplication.getInstance().setLogin(false);
        open();
        assertEquals("未登录", shown(R.id.username_tv));
        assertEquals("点击登录", shown(R.id.phone_tv));
        assertEquals("注册", shown(R.id.bottom_tv));
        assertEquals(Arrays.asList("清空缓存", "关于"), menu("清空缓存"));
        click(host.findViewById(R.id.head_info_rl));
        assertEquals(LoginActivity.class.getName(), cls(next(host)));
        click(host.findViewById(R.id.bottom_tv));
        Intent reg = next(host);
        assertEquals(RegisterActivity.class.getName(), cls(reg));
        assertFalse("register mode", reg.hasExtra("type"));
        assertEquals(AboutActivityName, cls(tapRow("关于")));
    }

    private static final String AboutActivityName = "cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.about.AboutActivity";
    private static final String P = "cn.valsavel.zhihuishiyaojian.fuctions.";

    @Test
    public void ordinaryUserSeesProfileBadgeAndOwnMenuAndLogsOut() {
        login("13800000001");
        open();
        TestSupport.waitFor("the profile", () -> shown(R.id.username_tv).equals("小张"));
        assertEquals("13800000001", shown(R.id.phone_tv));
        assertEquals("退出登录", shown(R.id.bottom_tv));
        assertEquals(Arrays.asList("消息中心", "流动厨师申请", "我的餐饮企业", "投诉举报", "账号与安全", "清空缓存", "关于"), menu("消息中心"));
        int unread = (Integer) call(false, "messegeTipsReceive/unread").data;
        assertTrue(unread > 0);
        TestSupport.waitFor("the unread badge", () -> text(row(list(), position("消息中心")), R.id.badge_tv).equals(" " + unread + " "));
        assertEquals("张三", MyUtil.getUserBeanInDb().fullName);

        Intent apply = tapRow("流动厨师申请");
        assertEquals(MyBaseInfoActivity.class.getName(), cls(apply));
        assertEquals(10, apply.getIntExtra("type", 0));
        assertEquals("1001", apply.getStringExtra("userId"));
        assertEquals(P + "my.subfunctions.message.MessageCenterActivity", cls(tapRow("消息中心")));
        assertEquals(P + "my.subfunctions.store.MyStoreListActivity", cls(tapRow("我的餐饮企业")));
        assertEquals(P + "my.subfunctions.safety.SafetyActivity", cls(tapRow("账号与安全")));
        tap(list(), position("投诉举报"));
        assertTrue("the complaint form shows", hasComplaintView(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().dismiss();
        click(host.findViewById(R.id.head_info_rl));
        Intent profile = next(host);
        assertEquals(MyBaseInfoActivity.class.getName(), cls(profile));
        assertEquals(0, profile.getIntExtra("type", -1));

        click(host.findViewById(R.id.bottom_tv));
        confirm();
        assertFalse(MyApplication.getInstance().isLogin);
        assertNull("the stored user is deleted", MyUtil.getUserBeanInDb());
        assertEquals("未登录", shown(R.id.username_tv));
        assertEquals(Arrays.asList("清空缓存", "关于"), menu("清空缓存"));
    }

    private static boolean hasComplaintView(View v) {
        if (v instanceof ComplaintsReportView) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (hasComplaintView(g.getChildAt(i))) return true;
        }
        return false;
    }

    @Test
    public void countyOfficeGetsSupervisionMenu() {
        login("13800000005");
        open();
        assertEquals(Arrays.asList("消息中心", "我的审批", "企业监管", "企业二维码查询", "我的检查", "企业评价", "账号与安全", "清空缓存", "关于"),
                menu("消息中心"));
        assertEquals(P + "my.subfunctions.approval.MyApprovalListActivity", cls(tapRow("我的审批")));
        assertEquals(P + "my.subfunctions.supervise.EnterpriseSupervisionActivity", cls(tapRow("企业监管")));
        assertEquals(P + "my.subfunctions.qrcode.QrcodeSearchActivity", cls(tapRow("企业二维码查询")));
        assertEquals(P + "my.subfunctions.check.LEMyCheckListActivity", cls(tapRow("我的检查")));
        Intent shops = tapRow("企业评价");
        assertEquals(P + "my.subfunctions.check.ShopSelectActivity", cls(shops));
        assertEquals(1, shops.getIntExtra("type", 0));
    }

    @Test
    public void cityAdminGetsStatisticsPage() {
        login("13800000003");
        open();
        assertEquals(Arrays.asList("消息中心", "我的审批", "企业监管", "企业二维码查询", "餐饮企业统计", "账号与安全", "清空缓存", "关于"),
                menu("消息中心"));
        Intent web = tapRow("餐饮企业统计");
        assertEquals(P + "home.HomeWebActivity", cls(web));
        assertEquals("http://stats.example:8440/mobile//index.html#/companyChart", web.getStringExtra("url"));
        assertEquals("餐饮企业统计", web.getStringExtra("title"));
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        TestSupport.consent();
        MyApplication.getInstance().setLogin(false);
        File junk = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        Files.write(junk.toPath(), new byte[30 * 1024]);
        open();
        menu("清空缓存");
        assertEquals("0.03MB", ((MyHomeListAdapter) list().getAdapter()).mList.get(position("清空缓存")).subtitle);
        tap(list(), position("清空缓存"));
        waitToast("缓存清空成功！");
        assertFalse(junk.exists());
        assertEquals("0.00MB", text(row(list(), position("清空缓存")), R.id.subtitle_tv));
    }
}
