/*
 * Drives the map tab inside a bare FragmentActivity under Robolectric, against a running backend,
 * and checks it through its views. Each test gets a fresh host: setup calls the shared consent and
 * backend helpers, runs the activity to resumed and commits the fragment at once, and teardown
 * runs the activity down. Markers are the map's children tagged with a Marker, and each marker's
 * store record is read back from its extra bundle, so every check of what a marker shows goes
 * through that record. Popup and search checks read the last popup window and toast that
 * Robolectric recorded.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.mingchu;

import static cn.valsavel.zhihuishiyaojian.fuctions.mingchu.MingChuTests.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.activity.PermissionsActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode.EnterpriseInfo;
import cn.valsavel.zhihuishiyaojian.utils.util.ThreadUtil;
import cn.valsavel.zhihuishiyaojian.utils.view.LESearchView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLngBounds;

/** The 明厨亮灶 tab: the store map, its popup with navigation, and the search by name. */
@RunWith(RobolectricTestRunner.class)
public class MingChuHomeFragmentTest {
    /**
     * Kept so close() can drive the same activity through pause, stop and destroy.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity host;

    @Before
    public void open() {
        TestSupport.consent();
        TestSupport.backendUp();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = controller.get();
        // commitNow adds the fragment synchronously, so its views, map included, can be found
        // through the host when each test begins.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MingChuHomeFragment()).commitNow();
    }

    @After
    public void close() {
        // Runs the host down after every test, which also takes down the fragment and its map
        // view.
        controller.pause().stop().destroy();
    }

    private TextureMapView map() {
        return host.findViewById(R.id.bmapView);
    }

    /**
     * Scans the map's direct children on every call and counts a child only when its tag is a
     * Marker, so other children of the map view are skipped; the list is empty until markers are
     * drawn.
     */
    private List<ImageView> markers() {
        List<ImageView> l = new ArrayList<>();
        for (int i = 0; i < map().getChildCount(); i++) {
            if (map().getChildAt(i).getTag() instanceof Marker) l.add((ImageView) map().getChildAt(i));
        }
        return l;
    }

    private static EnterpriseInfo info(View marker) {
        // The record sits as a Serializable under "info" in the marker's extra bundle, so each
        // lookup depends on that key and type.
        return (EnterpriseInfo) ((Marker) marker.getTag()).getExtraInfo().getSerializable("info");
    }

    /**
     * Lets the first two location fixes come at once, then waits for the stores of the map's
     * bounds. The first fix still sees the bounds the map had before it centred; had the pool
     * thread sent those too, their (empty) answer could come last and clear the markers.
     */
    private List<ImageView> waitForMarkers() {
        // Skips the clock advance once markers are shown, so the repeated calls made by
        // marker(...) don't move the clock further.
        if (markers().isEmpty()) {
            // Advancing the main looper 1100 ms runs every task posted within that window before
            // polling starts.
            advance(1100);
            TestSupport.waitFor("store markers", () -> !markers().isEmpty());
        }
        return markers();
    }

    private ImageView marker(String name) {
        // Matches the exact enterprise name and returns the first match; a missing store throws
        // with its name instead of returning null.
        for (ImageView m : waitForMarkers()) if (name.equals(info(m).enterpriseName)) return m;
        throw new AssertionError("no marker for " + name);
    }

    private static boolean inside(LatLngBounds b, double lat, double lng) {
        // Inclusive on all four edges, so a point exactly on the southwest or northeast corner
        // counts as inside.
        return lat >= b.southwest.latitude && lat <= b.northeast.latitude && lng >= b.southwest.longitude && lng <= b.northeast.longitude;
    }

    private PopupWindow popup() {
        // Robolectric records popups application-wide, so this is the newest popup any code
        // showed; the assertion fails when none was shown.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(pop);
        return pop;
    }

    private void search(String key) {
        LESearchView search = host.findViewById(R.id.search_view);
        // Text first, then an ENTER key-down on the same field, which is the event the test relies
        // on to start the search.
        search.search_edit_text.setText(key);
        search.search_edit_text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void showOneMarkerPerStoreInsideTheBounds() {
        List<ImageView> markers = waitForMarkers();
        // The bounds are read after the markers came, so they are the centred map's bounds and not
        // the earlier ones.
        LatLngBounds bounds = map().getMap().getMapStatus().bound;
        List<String> names = new ArrayList<>();
        for (ImageView m : markers) {
            EnterpriseInfo info = info(m);
            assertTrue(info.enterpriseName + " lies inside the map", inside(bounds, info.lat, info.lng));
            names.add(info.enterpriseName);
        }
        assertTrue(names.contains("好味道东关店"));
        // 西城小厨 (36.054, 103.822) is approved too but lies outside what the map shows.
        assertFalse(inside(bounds, 36.054, 103.822));
        assertFalse(names.contains("西城小厨"));
        // The icon follows isBks: 1 → fix4, 2 → fix1.
        assertEquals(R.mipmap.fix4, shadowOf(marker("好味道东关店").getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.fix1, shadowOf(marker("好味道新华店").getDrawable()).getCreatedFromResId());
    }

    @Test
    public void markerPopupOpensTheDetailAndOffersInstalledMapApps() {
        marker("好味道东关店").performClick();
        PopupWindow pop = popup();
        // Later marker taps reuse this content view, so the test expects each tap to show the same
        // popup content again.
        View content = pop.getContentView();
        assertTrue(pop.isShowing());
        assertEquals("好味道东关店", text(content, R.id.dialog_title_text));
        assertEquals("北门路8号", text(content, R.id.dialog_address_text));
        assertEquals("优秀", text(content, R.id.dialog_safe_level_text));

        // Tapping navigation closes the popup and opens a sheet of map apps.
        content.findViewById(R.id.nav_iv).performClick();
        assertFalse(pop.isShowing());
        tapSheet("百度地图");
        assertEquals("请下百度地图", ShadowToast.getTextOfLatestToast());

        // Once the shadow package manager lists the package, the same choice starts an intent
        // aimed at it, carrying the store's own coordinates.
        install("com.baidu.BaiduMap");
        marker("好味道东关店").performClick();
        content.findViewById(R.id.nav_iv).performClick();
        tapSheet("百度地图");
        Intent nav = shadowOf(host).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", nav.getPackage());
        assertTrue(nav.getDataString(), nav.getDataString().contains("latlng:36.064,103.833"));

        marker("好味道东关店").performClick();
        // The info area starts the detail screen with the store's id and ceid extras and closes
        // the popup.
        content.findViewById(R.id.info_layout).performClick();
        Intent detail = started(host, StoreDetailActivity.class);
        assertEquals("1", detail.getStringExtra("id"));
        assertEquals("1", detail.getStringExtra("ceid"));
        assertFalse(pop.isShowing());
    }

    @Test
    public void popupOfALevelOfNoKnownCodeShowsNoLevel() {
        marker("好味道东关店").performClick();
        popup().dismiss();
        ImageView other = marker("好味道新华店");
        // The record the marker carries is changed before the tap, so the popup reads an unknown
        // code and must show no label.
        info(other).safetyLevel = "32_000009"; // a code the server may add later
        other.performClick();
        assertEquals("好味道新华店", text(popup().getContentView(), R.id.dialog_title_text));
        assertEquals("", text(popup().getContentView(), R.id.dialog_safe_level_text));
    }

    @Test
    public void removingTheMapEndsItsBoundsThread() {
        waitForMarkers();
        // The cast to ThreadPoolExecutor is what allows reading the active count; it fails if the
        // pool is another kind of executor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadUtil.pool;
        // Counted after the markers are up, so the bounds thread is included; removing the
        // fragment must lower the count by exactly one.
        int running = pool.getActiveCount();
        host.getSupportFragmentManager().beginTransaction().remove(host.getSupportFragmentManager().getFragments().get(0)).commitNow();
        // Polled, since the pool thread ends on its own schedule after the fragment goes.
        TestSupport.waitFor("the bounds thread to end", () -> pool.getActiveCount() == running - 1);
    }

    @Test
    public void searchShowsToastPopupOrListByTheNumberOfHits() {
        waitForMarkers();
        // The three searches cover zero hits (toast), one hit (popup) and several hits (list).
        search("没有这家店");
        TestSupport.waitFor("the no-hit notice", () -> "未搜索到相关内容".equals(ShadowToast.getTextOfLatestToast()));

        search("东关店");
        TestSupport.waitFor("the popup of the single hit", () -> {
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return pop != null && pop.isShowing();
        });
        assertEquals("好味道东关店", text(popup().getContentView(), R.id.dialog_title_text));
        // Dismissed so the popup of the single hit is not still showing during the list step.
        popup().dismiss();

        search("好味道");
        RecyclerView list = host.findViewById(R.id.list_view);
        TestSupport.waitFor("the list of hits", () -> list.getVisibility() == View.VISIBLE);
        // The seed has two (other tests may add stores on the shared backend).
        assertTrue(list.getAdapter().getItemCount() >= 2);
        // A fixed 320×400 measure and layout makes the rows exist as children; getChildAt(1) needs
        // two rows to fit in that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        list.getChildAt(1).performClick();
        Intent detail = started(host, StoreDetailActivity.class);
        assertTrue(detail.getStringExtra("ceid") != null && detail.getStringExtra("id") != null);
    }

    @Test
    public void missingLocationPermissionOpensThePermissionScreen() {
        // Right after setup the fragment has already started PermissionsActivity for a result,
        // because the test app does not yet hold the permissions.
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PermissionsActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The request code must be the one the fragment checks when the permission screen returns.
        assertEquals(10010, asked.requestCode);

        // The permission screen is built from the captured intent, as the system would start it.
        Activity denied = Robolectric.buildActivity(PermissionsActivity.class, asked.intent).setup().get();
        String[] wanted = shadowOf(denied).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(MingChuHomeFragment.PERMISSIONS, wanted);
        // Each -1 is PackageManager.PERMISSION_DENIED, so the screen must answer denied and
        // finish.
        denied.onRequestPermissionsResult(0, wanted, new int[]{-1, -1});
        assertEquals(PermissionsActivity.PERMISSIONS_DENIED, shadowOf(denied).getResultCode());
        assertTrue(denied.isFinishing());

        // Once the shadow app holds the permissions, a new permission screen answers granted and
        // finishes during setup with no result callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(wanted);
        Activity granted = Robolectric.buildActivity(PermissionsActivity.class, asked.intent).setup().get();
        assertEquals(PermissionsActivity.PERMISSIONS_GRANTED, shadowOf(granted).getResultCode());
        assertTrue(granted.isFinishing());
    }
}
