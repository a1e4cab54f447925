package cn.valsavel.zhihuishiyaojian.fuctions.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.fuctions.home.entity.NewsEntity;
import cn.valsavel.zhihuishiyaojian.fuctions.home.entity.SearchHistoryModel;
import cn.valsavel.zhihuishiyaojian.fuctions.tabbar.MainActivity;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;
import cn.valsavel.zhihuishiyaojian.utils.view.LESearchView;

/** Issue 4: the home feed, news detail, search with history and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs before every test: consent() sets up the database and SDKs and clears the login flag,
     * and backendUp() blocks until port 8440 accepts a connection, failing after 20 s.
     */
    @Before
    public void setUp() {
        TestSupport.consent();
        TestSupport.backendUp();
        // Makes the shadow package manager report that install requests are allowed, so any code
        // in these screens that checks that permission sees it granted.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
    }

    /** A backend answer read directly, to see what the server stored. */
    static JSONObject api(String pathAndQuery) throws Exception {
        // The argument is appended after /syjapp/, for example
        // "homepage/articleList?pageSize=50&type=1". The whole body is read and decoded as UTF-8
        // before parsing.
        try (InputStream in = new URL("http://127.0.0.1:8440/syjapp/" + pathAndQuery).openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Looks the article up in the server's list rather than the app's, and maps it back to
     * NewsEntity through its JSON text.
     */
    static NewsEntity article(int type, int id) throws Exception {
        // Only the first 50 articles of the type are searched, so an id beyond them ends in the
        // AssertionError below.
        for (Object o : api("homepage/articleList?pageSize=50&type=" + type).getJSONArray("data")) {
            if (((JSONObject) o).getIntValue("id") == id) return JSON.parseObject(o.toString(), NewsEntity.class);
        }
        throw new AssertionError("no article " + id);
    }

    /** The user scrolls the list to its end and pulls it up. */
    static void pullUp(View refresh, ListView list) {
        // Selecting the last row and then scrolling further leaves the list unable to scroll down.
        // That is needed before SmartRefreshLayout treats an upward drag as pull-up-to-load
        // instead of a scroll.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollListBy(10000);
        long t = SystemClock.uptimeMillis();
        // One gesture sharing down time t: finger at y=600, moved to y=300 after 50 ms, lifted at
        // y=100 after 100 ms, a 500-pixel upward drag.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    static CharSequence text(ListView list, int row, int id) {
        // Passing a null convertView makes the adapter build a fresh row, so the text reflects the
        // current data even for rows that are not on screen.
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(id)).getText();
    }

    static void waitRows(ListView list, int n) {
        // Equality, not at-least: an unexpected extra page makes the wait time out. The null check
        // covers the time before the first answer sets an adapter.
        TestSupport.waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
    }

    @Test
    public void feedShowsBannerPagesAndSwitchesType() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = null;
        // The list lives in the HomeFragment's view; if no HomeFragment is attached, home stays
        // null and the next line throws.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = f.getView();
        }
        ListView list = home.findViewById(R.id.list_lv);
        SmartRefreshLayout refresh = home.findViewById(R.id.refresh_layout);
        // The first page holds 20 rows, and the initial load must leave the refresh layout idle.
        waitRows(list, 20);
        assertEquals(RefreshState.None, refresh.getState());
        ViewGroup banner = home.findViewById(R.id.banner);
        // The banner is counted once three pages have been added as children.
        TestSupport.waitFor("the banner", () -> banner.getChildCount() == 3);
        assertEquals("市场监管局开展夏季食品安全专项检查", text(list, 0, R.id.title_tv).toString());
        assertEquals("食安泸州", ((TextView) home.findViewById(R.id.title_tv_title)).getText().toString());

        pullUp(refresh, list);
        // The second page adds 5 rows, 20 + 5 = 25, so row 24 is the last one.
        waitRows(list, 25);
        assertEquals("农村集体聚餐食品安全培训举行（第3期）", text(list, 24, R.id.title_tv).toString());
        // Waits for the load to finish, otherwise the next gesture would land while loading and
        // prove nothing.
        TestSupport.waitFor("load-more ends", () -> refresh.getState() == RefreshState.None);
        pullUp(refresh, list);
        // Checked straight after the gesture: once the last page has come, a further pull must not
        // start a load.
        assertEquals("no page after the last one", RefreshState.None, refresh.getState());

        ((ViewGroup) home.findViewById(R.id.segment)).getChildAt(1).performClick();
        // The second segment switches the feed type and replaces the 25 rows with its own 3.
        waitRows(list, 3);
        assertTrue(text(list, 0, R.id.title_tv).toString().startsWith("双公示"));
    }

    @Test
    public void rowOpensDetailThatCountsAView() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The HomeFragment's views are part of the activity's hierarchy, so the list is found
        // without looking up the fragment.
        ListView list = main.findViewById(R.id.list_lv);
        waitRows(list, 20);
        NewsEntity first = (NewsEntity) list.getAdapter().getItem(0);
        // The count is read before the click because the click raises it locally at once.
        int before = first.clicktimes;
        // Fires the item-click listener for position 0 without a real row view.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("type", -1));
        // The re-rendered row shows the raised count right away, before the server confirms it.
        assertEquals("阅读" + (before + 1), text(list, 0, R.id.clicktimes_tv).toString());

        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        assertEquals(first.title, ((TextView) detail.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(first.publishDateStr, ((TextView) detail.findViewById(R.id.time_tv)).getText().toString());
        // The article body is handed to the WebView through loadDataWithBaseURL, not as a URL.
        assertEquals(first.content, shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, detail.findViewById(R.id.file_layout).getVisibility());
        // The server's count may lag behind the screen, so it is polled. A failed request counts
        // as not yet, not as a failure.
        TestSupport.waitFor("the view counted on the server", () -> {
            try {
                return article(1, first.id).clicktimes == before + 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void detailOpensAttachmentAndPlaysVideo() throws Exception {
        // Article 33 of type 4 carries a file, so the attachment row shows and the video surface
        // stays hidden.
        NewsEntity law = article(4, 33);
        NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent().putExtra("news", law)).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.file_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.surface_view).getVisibility());
        Thread.sleep(350); // xUtils drops a click within 300 ms of the one before
        a.findViewById(R.id.show_web_pdf_tv).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The attachment opens in an outside viewer at the upload URL plus the file name.
        assertEquals("http://backend.example:8440/uploadfiles/" + law.file, open.getDataString());

        NewsDetailActivity video = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent().putExtra("news", article(5, 38))).setup().get();
        assertEquals(View.VISIBLE, video.findViewById(R.id.surface_view).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.file_layout).getVisibility());
    }

    @Test
    public void searchPagesMarksKeywordAndKeepsHistory() {
        // Clearing history first makes the screen open with history hidden, and leaves only this
        // test's two words for the order check.
        MyUtil.deleteSearchHistoryInDb();
        HomeSearchActivity a = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.search_histrory_layout).getVisibility());
        LESearchView search = a.findViewById(R.id.search_view);
        ListView list = a.findViewById(R.id.list_lv);
        ListView history = a.findViewById(R.id.history_list_lv);
        SmartRefreshLayout refresh = a.findViewById(R.id.refresh_layout);

        search.search_edit_text.setText("食品安全");
        // Enter on the search field starts the search.
        search.search_edit_text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitRows(list, 10);
        Spanned title = (Spanned) text(list, 0, R.id.title_tv);
        ForegroundColorSpan[] marks = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        // Exactly one coloured span: the keyword is marked once in the first title.
        assertEquals(1, marks.length);
        assertEquals("食品安全", title.subSequence(title.getSpanStart(marks[0]), title.getSpanEnd(marks[0])).toString());
        pullUp(refresh, list);
        // Pull-up on the search results adds 8 rows, from 10 to 18.
        waitRows(list, 18);

        search.search_edit_text.setText("火锅");
        search.search_edit_text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitRows(list, 4);
        List<String> words = new ArrayList<>();
        for (SearchHistoryModel m : MyUtil.getSearchHistoryInDb()) words.add(m.word);
        // Searching two words leaves one stored row each, the latest search first.
        assertEquals("one row a word, newest first", List.of("火锅", "食品安全"), words);

        // opened again, the search shows the history; a tapped word is searched again
        a = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        // A new activity instance, so every view reference is fetched again from it.
        search = a.findViewById(R.id.search_view);
        list = a.findViewById(R.id.list_lv);
        history = a.findViewById(R.id.history_list_lv);
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_histrory_layout).getVisibility());
        assertEquals(2, history.getAdapter().getCount());
        // Position 1 is the older word, because history lists the newest first. Tapping it fills
        // the field and searches again.
        history.performItemClick(null, 1, 1);
        assertEquals("食品安全", search.search_edit_text.getText().toString());
        waitRows(list, 10);

        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A search result opens the detail with the whole NewsEntity as the "news" extra.
        assertEquals(((NewsEntity) list.getAdapter().getItem(0)).id, ((NewsEntity) detail.getSerializableExtra("news")).id);

        try {
            Thread.sleep(350); // xUtils drops a click within 300 ms of the one before
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Clear-all empties the database and the adapter, and hides the history block.
        a.findViewById(R.id.delete_all_history_tv).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.search_histrory_layout).getVisibility());
        assertTrue(MyUtil.getSearchHistoryInDb().isEmpty());
        assertEquals(0, history.getAdapter().getCount());
    }

    @Test
    public void searchAnswerForALeftTabIsDropped() {
        // Sends a news search, switches to the second tab before its answer arrives, then makes a
        // second identical request through TestSupport.call and waits for it. The list must still
        // be empty once the first answer has been delivered.
        HomeSearchActivity a = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        LESearchView search = a.findViewById(R.id.search_view);
        ListView list = a.findViewById(R.id.list_lv);
        search.search_edit_text.setText("食品安全");
        search.search_edit_text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ((ViewGroup) a.findViewById(R.id.segment)).getChildAt(1).performClick();
        TestSupport.call(false, "homepage/searchArticle", "title", "食品安全"); // answered after the one sent before
        // Runs the main-thread callback of the first answer before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the news answer stays out of 食品抽检", 0, list.getAdapter().getCount());
    }

    @Test
    public void otherSearchKindsOpenTheirWebPages() {
        HomeSearchActivity a = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        LESearchView search = a.findViewById(R.id.search_view);
        ListView list = a.findViewById(R.id.list_lv);
        String[] words = {"北山", "好味道", "老街"};
        // Arrays are indexed by tab - 1. For each tab: the search word, the row count expected,
        // the id of the first row and the web page title.
        int[] rows = {2, 2, 2};
        int[] ids = {1, 1, 3};
        String[] titles = {"食品安全", "行政许可", "行政处罚"};
        for (int tab = 1; tab <= 3; tab++) {
            ((ViewGroup) a.findViewById(R.id.segment)).getChildAt(tab).performClick();
            // Switching tab clears the results before any search.
            assertEquals("a tab switch empties the list", 0, list.getAdapter().getCount());
            search.search_edit_text.setText(words[tab - 1]);
            search.search_edit_text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            waitRows(list, rows[tab - 1]);
            // On these tabs the word is checked in the subtitle, not the title.
            assertTrue(text(list, 0, R.id.subtitle_tv).toString().contains(words[tab - 1]));

            list.performItemClick(null, 0, 0);
            Intent web = shadowOf(a).getNextStartedActivity();
            assertEquals(HomeWebActivity.class.getName(), web.getComponent().getClassName());
            // The intent carries the tab as "type" and the row's id as "id". For tab 3 that gives
            // type=3 and id=3, and so the URL ending type=3&id=3.
            assertEquals(tab, web.getIntExtra("type", 0));
            assertEquals(ids[tab - 1], web.getIntExtra("id", 0));
            HomeWebActivity page = Robolectric.buildActivity(HomeWebActivity.class, web).setup().get();
            assertEquals(titles[tab - 1], ((TextView) page.findViewById(R.id.title_tv_title)).getText().toString());
            assertEquals("http://portal.example:8440/mobile/index.html#/detail?type=" + tab + "&id=" + ids[tab - 1],
                    shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
    }

    @Test
    public void productTabLoadsItsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 2 of the bottom bar's tab views is the third tab.
        ViewGroup tabs = (ViewGroup) ((com.hjm.bottomtabbar.BottomTabBar) main.findViewById(R.id.mb)).getTabBar();
        tabs.getChildAt(2).performClick();
        TestSupport.waitFor("the 四品一械 page", () -> {
            // Pending transactions are run on each poll, because the tab click may only schedule
            // the fragment change.
            main.getSupportFragmentManager().executePendingTransactions();
            for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                // The wait ends only when the ScanFragment has a view whose WebView last loaded
                // the category page. Before that, and while no such fragment exists, it keeps
                // polling.
                if (f instanceof cn.valsavel.zhihuishiyaojian.fuctions.scan.ScanFragment && f.getView() != null) {
                    return "http://portal.example:8440/mobile/index.html#/category".equals(
                            shadowOf((WebView) f.getView().findViewById(R.id.web_view)).getLastLoadedUrl());
                }
            }
            return false;
        });
    }
}
