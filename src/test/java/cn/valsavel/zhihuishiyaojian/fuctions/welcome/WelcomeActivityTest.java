/*
 * Robolectric tests cover WelcomeActivity's first-start consent dialog. Agreeing stores the choice
 * in shared preferences, opens the database and moves on to MainActivity. Declining calls
 * System.exit with status 0 and stores nothing. consent() reads the stored choice, and the decline
 * test swaps in a SecurityManager so the exit can be observed without stopping the JVM.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.fuctions.tabbar.MainActivity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Returns the stored choice from the "protocolPop" preferences file, or -1 when nothing has
     * been written.
     */
    private static int consent() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("protocolPop", Context.MODE_PRIVATE)
                .getInt("protocolPop", -1);
    }

    @Test
    public void agreeingStoresConsentAndOpensMainActivity() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the consent dialog shows on a first start", dialog);
        dialog.findViewById(R.id.agree_tv).performClick();
        assertEquals(1, consent());
        assertNotNull("agreeing opens the database", MyApplication.getInstance().getDbManager());
        // A one-slot array, because the lambda below cannot assign a local; it keeps the intent
        // found by the polling condition.
        Intent[] next = new Intent[1];
        // The splash's thread starts MainActivity and then finishes, so both are awaited.
        TestSupport.waitFor("MainActivity to start", () -> activity.isFinishing() && (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void decliningExitsTheApp() {
        // Robolectric starts each test with empty preferences, so this is a first start and the
        // dialog shows.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        // Permits every permission check, so the test keeps running and can restore the previous
        // manager. Only exit is intercepted, and it records the status and throws instead of
        // stopping the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.do_not_use_tv).performClick();
            // Reached only if the click returns without calling exit.
            fail("declining must exit");
        } catch (SecurityException expected) {
            assertEquals(0, status[0]);
        } finally {
            System.setSecurityManager(before);
        }
        // Runs posted main-looper work, so a write queued by the click would land before the
        // preference is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no consent is stored", -1, consent());
    }
}
