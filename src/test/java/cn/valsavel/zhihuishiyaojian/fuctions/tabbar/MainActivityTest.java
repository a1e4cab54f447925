/*
 * Tests MainActivity's bottom tab bar, the double-back exit, the start-up update check and the
 * install-permission prompt under Robolectric. setUp calls TestSupport.consent and
 * TestSupport.backendUp, and lets the shadow package manager grant install permission. Because of
 * that, the permission dialog appears only in the test that revokes it. tap() clicks a tab and
 * waits until the bar reports it as current. shown() returns the one non-hidden fragment tagged
 * "bottomtabbar:", and fails if two are visible.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.tabbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.fuctions.home.HomeFragment;
import cn.valsavel.zhihuishiyaojian.fuctions.login.LoginActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.MingChuHomeFragment;
import cn.valsavel.zhihuishiyaojian.fuctions.my.MyHomeFragment;
import cn.valsavel.zhihuishiyaojian.fuctions.scan.ScanFragment;
import com.hjm.bottomtabbar.BottomTabBar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so tests can change the shadow's install flag and this package's versionCode before
     * building the activity.
     */
    private PackageManager packageManager;

    @Before
    public void setUp() {
        TestSupport.consent();
        TestSupport.backendUp();
        packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).setCanRequestPackageInstalls(true);
    }

    private static void tap(MainActivity activity, int tab) {
        BottomTabBar bar = activity.findViewById(R.id.mb);
        ((ViewGroup) bar.getTabBar()).getChildAt(tab).performClick();
        // The click may not switch the tab at once, so the test waits until getCurrentTab equals
        // tab.
        TestSupport.waitFor("tab " + tab, () -> bar.getTabBar().getCurrentTab() == tab);
    }

    private static Fragment shown(MainActivity activity) {
        // Runs pending transactions so the hide and show from the last tap apply before fragments
        // are inspected.
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment visible = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getTag() != null && fragment.getTag().startsWith("bottomtabbar:") && !fragment.isHidden()) {
                // A second visible tab fragment fails here.
                assertEquals("one tab shows at a time", null, visible);
                visible = fragment;
            }
        }
        return visible;
    }

    @Test
    public void eachTabShowsItsFragmentAndBanquetsAskForLogIn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(shown(activity) instanceof HomeFragment);
        tap(activity, 1);
        assertTrue(shown(activity) instanceof MingChuHomeFragment);
        tap(activity, 2);
        assertTrue(shown(activity) instanceof ScanFragment);
        tap(activity, 4);
        assertTrue(shown(activity) instanceof MyHomeFragment);

        // Clears earlier intents so the next one read is the log-in screen started by tab 3.
        shadowOf(activity).clearNextStartedActivities();
        tap(activity, 3);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        controller.pause().resume();
        // Coming back from log-in still logged out reverts the bar to the tab shown before, here
        // 4.
        assertEquals("still logged out: back to the previous tab", 4, ((BottomTabBar) activity.findViewById(R.id.mb)).getTabBar().getCurrentTab());
        assertTrue(shown(activity) instanceof MyHomeFragment);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back is consumed and only shows the toast.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        SecurityManager before = System.getSecurityManager();
        // Installs a SecurityManager whose checkExit throws, so System.exit becomes a catchable
        // exception instead of ending the test JVM. checkPermission allows everything, including
        // the finally block putting back the previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("a second back within two seconds exits");
        } catch (SecurityException expected) {
            // The second back finishes the activity and calls System.exit(0).
            assertEquals("exit 0", expected.getMessage());
            assertTrue(activity.isFinishing());
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void startChecksForAnUpdateOnTheServer() {
        // With versionCode 0, any version the server reports counts as newer.
        shadowOf(packageManager).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
        Robolectric.buildActivity(MainActivity.class).setup();
        // The check answers asynchronously, so the dialog is awaited.
        TestSupport.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)) != null);
        assertTrue(shadowOf((AlertDialog) dialog).getTitle().toString().startsWith("发现新版本"));
    }

    @Test
    public void withoutInstallPermissionTheSettingsAreOffered() {
        shadowOf(packageManager).setCanRequestPackageInstalls(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No waiting here: the prompt is already showing when setup() returns.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle() lets the positive button's action start the settings screen before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // Offering the settings does not finish the activity.
        assertFalse(activity.isFinishing());
    }
}
