/*
 * Robolectric tests check two things: tapping the title area in the home screen starts
 * CaptureActivity for a result, and MainActivity routes the scanned text it gets back. The scan
 * helper puts the text in a system property and clicks. It then builds CaptureActivity from the
 * captured intent, hands its result to MainActivity and returns whatever MainActivity starts next.
 * Each test asserts on that intent or on the dialog shown. setUp builds a fresh MainActivity
 * before every test, and tearDown clears the property.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.tabbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.fuctions.home.HomeFragment;
import cn.valsavel.zhihuishiyaojian.fuctions.home.HomeWebActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.StoreDetailActivity;

/** Issue 4: the home title's scan icon opens the scanner, and the scanned text is routed. */
@RunWith(RobolectricTestRunner.class)
public class ScanRoutingTest {

    /**
     * Built anew in setUp for each test; scan() clicks inside its HomeFragment and reads the
     * intents it starts.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.consent();
        TestSupport.backendUp();
        // Allows package installs and grants CAMERA before MainActivity is created, so permission
        // checks during start-up or on the click find CAMERA granted.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // setup() takes the activity through create, start and resume, so its fragments and views
        // exist for the click in scan().
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so a value left here would otherwise stay set for later
        // tests in the same JVM.
        System.clearProperty(CaptureActivity.SCAN_PROPERTY);
    }

    /** Taps the scan icon, lets the stand-in camera read the text, hands its result back; returns what opens next. */
    private Intent scan(String content) {
        // Set before CaptureActivity is built below, under the key that class exposes for the
        // scanned text.
        System.setProperty(CaptureActivity.SCAN_PROPERTY, content);
        // Clicks the view in every HomeFragment found. With none, nothing is started, the capture
        // lookup below is null and the test fails with an exception there.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) f.getView().findViewById(R.id.title_back_layout).performClick();
        }
        // Runs work posted to the main looper, so a start triggered by the click is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
        // MainActivity must use this request code, and the result handed back below answers this
        // request.
        assertEquals(999, capture.requestCode);
        Activity camera = Robolectric.buildActivity(CaptureActivity.class, capture.intent).setup().get();
        // Drops the intents recorded so far, so the last read only sees what handling the result
        // starts.
        shadowOf(main).clearNextStartedActivities();
        // Delivers CaptureActivity's result code and data to MainActivity as the answer to the
        // capture intent; the routing under test runs there.
        shadowOf(main).receiveResult(capture.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // Null when routing starts no activity, as in the alert and plain-text cases.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void styleOneOpensTheWebPage() {
        Intent web = scan("http://app.example:8440/qr?type=2&enterpriseId=5&style=1");
        assertEquals(HomeWebActivity.class.getName(), web.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing type extra fails this check.
        assertEquals(10, web.getIntExtra("type", 0));
        String url = web.getStringExtra("url");
        // Only the prefix through "time=" is checked, so the value after it is not pinned. The
        // scanned query string is carried over unchanged behind the mobile detail path.
        assertTrue(url, url.startsWith("http://app.example:8440/mobile/index.html#/category/detail?type=2&enterpriseId=5&style=1&time="));
        HomeWebActivity page = Robolectric.buildActivity(HomeWebActivity.class, web).setup().get();
        // Building HomeWebActivity from the same intent checks that its WebView loads exactly the
        // url extra.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void enterpriseCodesOpenTheStore() {
        Intent both = scan("http://app.example:8440/qr?enterpriseId=5&cateringEnterpriseId=7");
        assertEquals(StoreDetailActivity.class.getName(), both.getComponent().getClassName());
        assertEquals("5", both.getExtras().getString("id"));
        assertEquals("7", both.getExtras().getString("ceid"));
        // getInt with default 0, so an absent type extra also passes here; in the single-id case
        // below, type must be present as 1.
        assertEquals(0, both.getExtras().getInt("type", 0));

        // A second scan in the same test works because scan() overwrites the property and clears
        // earlier intents.
        Intent one = scan("http://app.example:8440/qr?enterpriseId=6");
        assertEquals(StoreDetailActivity.class.getName(), one.getComponent().getClassName());
        assertEquals("6", one.getExtras().getString("id"));
        // With no cateringEnterpriseId in the text, ceid is an empty string rather than absent.
        assertEquals("", one.getExtras().getString("ceid"));
        assertEquals(1, one.getExtras().getInt("type"));
    }

    @Test
    public void otherLinksGoToBrowserOrAlertAndTextIsIgnored() {
        // Here enterpriseId is a path segment, not a query parameter, so the link goes to a view
        // intent carrying the text unchanged.
        Intent browser = scan("http://app.example:8440/enterpriseId/5?from=qr");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://app.example:8440/enterpriseId/5?from=qr", browser.getDataString());

        // A link that matches no route starts nothing; idling afterwards lets the alert with the
        // scanned text be shown before it is read.
        assertNull(scan("http://app.example:8440/about"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("扫描内容", ((TextView) alert.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("http://app.example:8440/about", ((TextView) alert.findViewById(R.id.subtitle_tv)).getText().toString());

        // Text that is not a link starts nothing.
        assertNull(scan("plain text"));
    }
}
