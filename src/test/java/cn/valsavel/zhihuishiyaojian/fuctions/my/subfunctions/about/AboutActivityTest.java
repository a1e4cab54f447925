/*
 * Drives the about screen end to end under Robolectric. After consent and a reachable backend are
 * set up, the test checks the version label and then taps the three list rows in order. Row 0 must
 * start the agreement screen. Row 1 shows an alert whose positive button leads to the
 * unknown-sources settings page, and returning RESULT_OK from there yields the up-to-date toast.
 * Row 2's intent is used to build the rating screen, and submitting it must finish that screen.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.about;

import static cn.valsavel.zhihuishiyaojian.fuctions.my.MyTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.provider.Settings;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import cn.valsavel.zhihuishiyaojian.*;
import cn.valsavel.zhihuishiyaojian.fuctions.login.RegProtocolActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void rowsOpenAgreementUpdateCheckAndRating() {
        TestSupport.consent();
        TestSupport.backendUp();
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0(1)", text(a.getWindow().getDecorView(), R.id.version_tv));
        ListView rows = a.findViewById(R.id.list_lv);
        assertEquals("用户协议", text(row(rows, 0), R.id.title_tv));
        tap(rows, 0);
        // The first row is checked both by its title text and by the activity it starts.
        assertEquals(RegProtocolActivity.class.getName(), cls(next(a)));

        tap(rows, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the alert to act", () -> true);
        Intent settings = next(a);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // Hands the result back against the same intent the activity started, so its result
        // handler runs as if the user returned from settings.
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        waitToast("已是最新版本");

        tap(rows, 2);
        Intent rate = next(a);
        // The rating screen is built from the started intent, so it receives whatever extras the
        // about screen put into it.
        LEAppCommentActivity c = Robolectric.buildActivity(LEAppCommentActivity.class, rate).setup().get();
        assertFalse(c.findViewById(R.id.disabled_rating_bar).isEnabled());
        click(c.findViewById(R.id.submit_btn));
        waitToast("评价提交成功！");
        assertTrue(c.isFinishing());
    }
}
