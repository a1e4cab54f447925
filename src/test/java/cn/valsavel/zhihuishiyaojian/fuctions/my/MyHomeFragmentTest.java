/*
 * Hosts the 我的 tab fragment in a bare FragmentActivity and checks which menu rows each kind of
 * account sees and which screen each row or button starts. open adds the fragment, and menu then
 * polls the adapter until its menu titles start with the expected first title, since the list
 * fills asynchronously and depends on login state and role. Navigation is checked by tapping and
 * then taking the next started intent from the host's shadow, so each opens call consumes one
 * started activity.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my;

import static cn.valsavel.zhihuishiyaojian.fuctions.my.MyTests.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.*;
import androidx.fragment.app.FragmentActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import cn.valsavel.zhihuishiyaojian.*;
import cn.valsavel.zhihuishiyaojian.fuctions.my.adapter.MyHomeListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.MyHomeListModel;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.MyApplication;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

@RunWith(RobolectricTestRunner.class)
public class MyHomeFragmentTest {
    /**
     * F and S are package prefixes that the started class names are compared against.
     */
    private static final String F = "cn.valsavel.zhihuishiyaojian.fuctions.", S = F + "my.subfunctions.";
    private FragmentActivity host;

    /** The 我的 tab as MainActivity shows it; waits for the menu that starts with this row. */
    private List<String> open(String firstRow) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyHomeFragment()).commitNow();
        return menu(firstRow);
    }

    private List<String> menu(String firstRow) {
        List<String> t = new ArrayList<>();
        TestSupport.waitFor("the menu", () -> {
            t.clear();
            // Only models with emptyType 1 count as menu entries; other models in the list are
            // skipped.
            for (MyHomeListModel m : rows()) if (m.emptyType == 1) t.add(m.title);
            // Matching the first title shows that the menu for the expected login state has
            // loaded, not a menu left from earlier.
            return !t.isEmpty() && t.get(0).equals(firstRow);
        });
        return t;
    }

    private List<MyHomeListModel> rows() {
        List<MyHomeListModel> l = ((MyHomeListAdapter) list().getAdapter()).mList;
        // Before data arrives the adapter's list is null, which is treated as empty so that the
        // wait keeps polling.
        return l == null ? new ArrayList<>() : l;
    }

    private ListView list() {
        return host.findViewById(R.id.list_lv);
    }

    private String shown(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    private int position(String title) {
        // The index in the model list is the adapter position that tap and row use.
        for (int i = 0; i < rows().size(); i++) if (title.equals(rows().get(i).title)) return i;
        throw new AssertionError("no row " + title);
    }

    /** Taps a row and checks the screen it opens. */
    private Intent opens(String title, String screen) {
        tap(list(), position(title));
        Intent i = next(host);
        assertEquals(screen, cls(i));
        return i;
    }

    @Test
    public void loggedOutShowsLogInRegisterAndClearsCache() throws Exception {
        TestSupport.consent();
        MyApplication.getInstance().setLogin(false);
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        // Writes 30 × 1024 = 30720 bytes, about 0.03 MB, so the cache row has a known size to
        // show.
        Files.write(junk.toPath(), new byte[30 * 1024]);
        assertEquals(Arrays.asList("清空缓存", "关于"), open("清空缓存"));
        assertEquals("未登录", shown(R.id.username_tv));
        assertEquals("点击登录", shown(R.id.phone_tv));
        assertEquals("注册", shown(R.id.bottom_tv));
        click(host.findViewById(R.id.head_info_rl));
        assertEquals(F + "login.LoginActivity", cls(next(host)));
        click(host.findViewById(R.id.bottom_tv));
        Intent reg = next(host);
        assertEquals(F + "login.RegisterActivity", cls(reg));
        // The registration intent carries no type extra.
        assertFalse("register mode", reg.hasExtra("type"));
        opens("关于", S + "about.AboutActivity");

        // getView redraws the row from the adapter, so the subtitle reflects the current cache
        // size.
        assertEquals("0.03MB", text(row(list(), position("清空缓存")), R.id.subtitle_tv));
        tap(list(), position("清空缓存"));
        waitToast("缓存清空成功！");
        assertFalse(junk.exists());
        assertEquals("0.00MB", text(row(list(), position("清空缓存")), R.id.subtitle_tv));
    }

    @Test
    public void ordinaryUserSeesProfileBadgeAndOwnMenuAndLogsOut() {
        login("13800000001");
        assertEquals(Arrays.asList("消息中心", "流动厨师申请", "我的餐饮企业", "投诉举报", "账号与安全", "清空缓存", "关于"), open("消息中心"));
        TestSupport.waitFor("the profile", () -> shown(R.id.username_tv).equals("小张"));
        assertEquals("13800000001", shown(R.id.phone_tv));
        assertEquals("退出登录", shown(R.id.bottom_tv));
        assertEquals("张三", MyUtil.getUserBeanInDb().fullName);
        // Reads the unread count from the server, so the badge check holds for whatever messages
        // the account has: 0 means the badge is hidden, otherwise the count is padded with one
        // space on each side, e.g. 3 is shown as " 3 ".
        int unread = (Integer) call(false, "messegeTipsReceive/unread").data;
        TestSupport.waitFor("the unread badge", () -> {
            View badge = row(list(), position("消息中心")).findViewById(R.id.badge_tv);
            return unread == 0 ? badge.getVisibility() == View.GONE : ((TextView) badge).getText().toString().equals(" " + unread + " ");
        });

        // The application row opens the profile screen in flow-cook mode 10 for the logged-in
        // user.
        Intent apply = opens("流动厨师申请", MyBaseInfoActivity.class.getName());
        assertEquals(10, apply.getIntExtra("type", 0));
        assertEquals("1001", apply.getStringExtra("userId"));
        opens("消息中心", S + "message.MessageCenterActivity");
        opens("我的餐饮企业", S + "store.MyStoreListActivity");
        opens("账号与安全", S + "safety.SafetyActivity");
        tap(list(), position("投诉举报"));
        // The complaint row opens a dialog instead of starting a screen.
        assertTrue("the complaint form shows", ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        click(host.findViewById(R.id.head_info_rl));
        // Tapping the header opens the profile screen in mode 0.
        assertEquals(0, next(host).getIntExtra("type", -1));

        click(host.findViewById(R.id.bottom_tv));
        // Logging out goes through the confirm alert before anything is cleared.
        confirm();
        assertFalse(MyApplication.getInstance().isLogin);
        assertNull("the stored user is deleted", MyUtil.getUserBeanInDb());
        assertEquals("未登录", shown(R.id.username_tv));
        // After logging out, the menu falls back to the two logged-out rows.
        assertEquals(Arrays.asList("清空缓存", "关于"), menu("清空缓存"));
    }

    @Test
    public void supervisorsGetTheirRoleMenus() {
        login(OFFICE);
        assertEquals(Arrays.asList("消息中心", "我的审批", "企业监管", "企业二维码查询", "我的检查", "企业评价", "账号与安全", "清空缓存", "关于"),
                open("消息中心"));
        opens("我的审批", S + "approval.MyApprovalListActivity");
        opens("企业监管", S + "supervise.EnterpriseSupervisionActivity");
        opens("企业二维码查询", S + "qrcode.QrcodeSearchActivity");
        opens("我的检查", S + "check.LEMyCheckListActivity");
        // The evaluation row reuses the shop picker, with type 1.
        assertEquals(1, opens("企业评价", S + "check.ShopSelectActivity").getIntExtra("type", 0));

        // This supervisor account gets the statistics row in place of the check and evaluation
        // rows.
        login("13800000003");
        assertEquals(Arrays.asList("消息中心", "我的审批", "企业监管", "企业二维码查询", "餐饮企业统计", "账号与安全", "清空缓存", "关于"),
                open("消息中心"));
        // The statistics row opens a web screen with its url and title passed as extras.
        Intent web = opens("餐饮企业统计", F + "home.HomeWebActivity");
        assertEquals("http://stats.example:8440/mobile//index.html#/companyChart", web.getStringExtra("url"));
        assertEquals("餐饮企业统计", web.getStringExtra("title"));
    }

    /** Once the 我的 tab is removed, a log-out notice no longer reaches it. */
    @Test
    public void removedTabIgnoresLogOutNotice() {
        // Has no assertion: the test passes as long as sending the notice to a removed fragment,
        // and the wait after it, throw nothing.
        TestSupport.consent();
        open("清空缓存");
        host.getSupportFragmentManager().beginTransaction()
                .remove(host.getSupportFragmentManager().findFragmentById(android.R.id.content)).commitNow();
        host.sendBroadcast(new Intent("log_out_action").putExtra("type", "broadcast_log_out"));
        TestSupport.waitFor("the notice", () -> true);
    }
}
