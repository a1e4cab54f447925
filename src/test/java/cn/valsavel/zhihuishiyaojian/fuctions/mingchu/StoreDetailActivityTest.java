/*
 * Opens the store detail screen for a given id, ceid and type against the running backend, and
 * checks what it shows and what it starts. Each test builds its own activity through open(), which
 * waits until the title matches the expected name; the header, tabs and actions are checked only
 * after that. Tab content is read from the last HTML the web view loaded, cameras and comments
 * from their adapters, and started screens, dialogs and toasts through Robolectric's shadows. Type
 * 0 opens a store with four tabs, type 1 an enterprise with two.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.mingchu;

import static cn.valsavel.zhihuishiyaojian.fuctions.mingchu.MingChuTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.fuctions.login.LoginActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.activity.VlcActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode.CommentEntity;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.view.PublishCommentView;
import cn.valsavel.zhihuishiyaojian.fuctions.my.view.ComplaintsReportView;
import cn.valsavel.zhihuishiyaojian.fuctions.scan.adapter.EnterpriseDetailListAdapter;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/** A store's detail in both modes, its live cameras, message, comments, complaint and navigation. */
@RunWith(RobolectricTestRunner.class)
public class StoreDetailActivityTest {
    /**
     * Replaced by each open(), so a test that opens twice checks the second screen.
     */
    private StoreDetailActivity activity;

    @Before
    public void setUp() {
        TestSupport.consent();
        TestSupport.backendUp();
    }

    /** Opens the detail of a store (type 0) or an enterprise (type 1) and waits for its title. */
    private void open(String id, String ceid, int type, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class)
                .putExtra("id", id).putExtra("ceid", ceid).putExtra("type", type);
        activity = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
        // The title is the sign the detail answer arrived; an id with no detail would never match
        // here.
        TestSupport.waitFor("the detail of " + title, () -> title.equals(activity.titleTv.getText().toString()));
    }

    private String shown(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private void tab(String name) {
        ViewGroup segment = activity.findViewById(R.id.segment);
        for (int i = 0; i < segment.getChildCount(); i++) {
            // Tabs are matched by their label, and each child of the segment must be a TextView or
            // the cast fails.
            TextView button = (TextView) segment.getChildAt(i);
            if (name.equals(button.getText().toString())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no tab " + name);
    }

    private String page() {
        // Only the last loadDataWithBaseURL counts, so after a tab switch this returns that tab's
        // page.
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
    }

    private List<String> comments() {
        List<String> l = new ArrayList<>();
        // The adapter's mList may still be null before comments arrive, which yields an empty
        // list.
        List<CommentEntity> m = ((EnterpriseDetailListAdapter) ((ListView) activity.findViewById(R.id.list_lv)).getAdapter()).mList;
        if (m != null) for (CommentEntity c : m) l.add(c.evaluateContent);
        return l;
    }

    @Test
    public void restaurantModeShowsItsHeaderAndFourTabs() {
        open("1", "1", 0, "好味道东关店");
        assertEquals("北门路8号", shown(R.id.address_tv));
        assertEquals("0830-3200001", shown(R.id.phone_tv));
        assertEquals("店长1", shown(R.id.person_tv));
        assertEquals("优秀", shown(R.id.safe_level_text));
        assertTrue(page().contains("好味道东关店，环境整洁"));
        // Image paths in the page come back as full URLs on the backend host.
        assertTrue(page().contains("<img src=\"http://backend.example:8440/uploadfiles/store_a.png\"/>"));

        tab("餐厅资质");
        int licence = page().indexOf("uploadfiles/licence_a.png");
        // Order matters: the licence image must come before the permit image in the page.
        assertTrue("licence, then permit", licence >= 0 && licence < page().indexOf("uploadfiles/permit_a.png"));
        tab("后厨直播");
        GridView cameras = activity.findViewById(R.id.list_gv);
        assertEquals(View.VISIBLE, cameras.getVisibility());
        // The camera list fills after the tab switch, hence the poll for both entries.
        TestSupport.waitFor("the two cameras", () -> cameras.getAdapter().getCount() == 2);
        tab("用户评价");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_layout).getVisibility());
        TestSupport.waitFor("the comments", () -> comments().contains("后厨干净，菜品新鲜。"));
        // In store mode the reviews tab also shows the comment button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_button).getVisibility());
    }

    @Test
    public void enterpriseModeShowsTheEnterpriseAndTwoTabs() {
        open("1", "", 1, "好味道餐饮有限公司");
        assertEquals("东城区东关街10号", shown(R.id.address_tv));
        assertEquals("0830-3100001", shown(R.id.phone_tv));
        assertEquals("刘经理", shown(R.id.person_tv));
        // Enterprise mode hides the message icon and has only two tabs.
        assertEquals(View.GONE, activity.findViewById(R.id.msg_iv).getVisibility());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.segment)).getChildCount());
        assertTrue(page().contains("<h3>好味道餐饮有限公司</h3>"));
        tab("用户评价");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_layout).getVisibility());
    }

    @Test
    public void tabsMessageAndNavigationWaitForTheDetail() {
        // There is no store 999, so its detail never comes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class).putExtra("id", "999").putExtra("ceid", "999");
        // No type extra is given and no detail arrives, so the tabs and icons are tapped with
        // nothing loaded.
        activity = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
        tab("餐厅资质");
        tab("用户评价");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_layout).getVisibility());
        click(activity.findViewById(R.id.msg_iv));
        // Neither the message icon nor navigation acts before the detail is there: no screen
        // starts and no dialog opens.
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(activity.findViewById(R.id.nav_iv));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cameraTileOpensThePlayerWithItsStream() {
        open("1", "1", 0, "好味道东关店");
        tab("后厨直播");
        GridView cameras = activity.findViewById(R.id.list_gv);
        TestSupport.waitFor("the cameras", () -> cameras.getAdapter().getCount() > 0);
        // The tile's title is read before the tap, so the player's extra and title can be compared
        // with it.
        String name = ((TextView) cameras.getAdapter().getView(0, null, cameras).findViewById(R.id.title_tv)).getText().toString();
        cameras.performItemClick(null, 0, 0);
        // peek leaves the intent queued so started() can take and check it.
        TestSupport.waitFor("the player", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent play = started(activity, VlcActivity.class);
        assertEquals("rtsp://backend.example:8554/live/IPC00010001", play.getStringExtra("uri"));
        assertEquals(name, play.getStringExtra("t"));

        VlcActivity player = Robolectric.buildActivity(VlcActivity.class, play).setup().get();
        // The player is run for real from the captured intent, and the wait polls its log lines
        // under the gj_app tag.
        TestSupport.waitFor("playing", () -> ShadowLog.getLogsForTag("gj_app").stream().anyMatch(l -> l.msg.equals("event = 260")));
        assertEquals(name, player.titleTv.getText().toString());
    }

    @Test
    public void messageIconShowsTheStoreMessageOrSaysThereIsNone() {
        open("1", "1", 0, "好味道东关店");
        click(activity.findViewById(R.id.msg_iv));
        Intent msg = started(activity, LECaterMsgActivity.class);
        LECaterMsgActivity screen = Robolectric.buildActivity(LECaterMsgActivity.class, msg).setup().get();
        assertEquals("本店今日后厨已完成全面消毒，欢迎顾客监督。", text(screen.getWindow().getDecorView(), R.id.msg_tv));

        // The second open() replaces the activity; this store has no message, so the icon only
        // shows a toast and starts nothing.
        open("2", "2", 0, "好味道新华店");
        click(activity.findViewById(R.id.msg_iv));
        assertEquals("暂无消息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void commentNeedsLogInAndTextThenShowsInTheList() {
        open("2", "2", 0, "好味道新华店");
        click(activity.findViewById(R.id.comment_button));
        // Logged out, the comment button sends the user to log in first.
        started(activity, LoginActivity.class);

        TestSupport.login("13800000001", "123456");
        // After logging in, the detail is opened again before the button is tapped.
        open("2", "2", 0, "好味道新华店");
        click(activity.findViewById(R.id.comment_button));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        PublishCommentView form = find(dialog.getWindow().getDecorView(), PublishCommentView.class);
        // Submitting with no text only shows a toast.
        form.findViewById(R.id.submit_layout).performClick();
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());

        // nanoTime makes the text unique, so the wait finds this run's comment among earlier ones
        // on the backend.
        String words = "上菜快，味道好 " + System.nanoTime();
        ((MaterialRatingBar) form.findViewById(R.id.rating_bar)).setRating(2.5f);
        ((EditText) form.findViewById(R.id.content_et)).setText(words);
        form.findViewById(R.id.submit_layout).performClick();
        TestSupport.waitFor("the comment in the list", () -> comments().contains(words));
        ListView list = activity.findViewById(R.id.list_lv);
        // The row is rendered at the comment's own position in the adapter list.
        View row = list.getAdapter().getView(comments().indexOf(words), null, list);
        assertEquals("half stars as stored", 2.5f, ((RatingBar) row.findViewById(R.id.rating_bar)).getRating(), 0f);
        assertFalse(dialog.isShowing());
        assertEquals("评价已经提交，待审核", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void complaintOffersTheHotline() {
        open("1", "1", 0, "好味道东关店");
        click(activity.findViewById(R.id.sue_button));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ComplaintsReportView complaint = find(dialog.getWindow().getDecorView(), ComplaintsReportView.class);
        assertNotNull(complaint);
        assertEquals("12315", text(complaint, R.id.complaint_phone_tv));
        // The call button starts a dial intent, not a direct call, and closes the dialog.
        complaint.findViewById(R.id.call_button).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12315", dial.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void navigationOffersAmapOnlyWhenInstalled() {
        open("1", "1", 0, "好味道东关店");
        click(activity.findViewById(R.id.nav_iv));
        tapSheet("高德地图");
        // Without the package, choosing the app only shows a toast; after install the same choice
        // starts an intent for that package with an androidamap navigation URI.
        assertEquals("请下载高德地图", ShadowToast.getTextOfLatestToast());

        install("com.autonavi.minimap");
        click(activity.findViewById(R.id.nav_iv));
        tapSheet("高德地图");
        Intent nav = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", nav.getPackage());
        assertTrue(nav.getDataString().startsWith("androidamap://navi"));
    }
}
