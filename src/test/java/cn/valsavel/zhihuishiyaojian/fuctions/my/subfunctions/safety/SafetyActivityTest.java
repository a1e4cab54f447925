/*
 * Covers the account-safety screen and account cancellation. tapSafetyRow builds a new
 * SafetyActivity, waits for its two rows, taps one, checks that the screen finishes, and returns
 * the intent it started. The test uses row 0 for password reset and row 1 to reach the
 * cancellation screen. It then confirms cancellation and shows that the cancelled phone can no
 * longer log in.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.safety;

import static cn.valsavel.zhihuishiyaojian.TestSupport.newUser;
import static cn.valsavel.zhihuishiyaojian.fuctions.my.MyTests.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import cn.valsavel.zhihuishiyaojian.*;
import cn.valsavel.zhihuishiyaojian.fuctions.login.*;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.MyApplication;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

@RunWith(RobolectricTestRunner.class)
public class SafetyActivityTest {

    private static Intent tapSafetyRow(int position) {
        SafetyActivity s = Robolectric.buildActivity(SafetyActivity.class).setup().get();
        RecyclerView rows = s.findViewById(R.id.list_view);
        // The wait passes only when exactly two rows are laid out.
        TestSupport.waitFor("the rows", () -> rows.getChildCount() == 2);
        rows.getChildAt(position).performClick();
        assertTrue(s.isFinishing());
        return next(s);
    }

    @Test
    public void resetPasswordAndCancelAccount() throws Exception {
        String phone = newUser();
        Intent reset = tapSafetyRow(0);
        assertEquals(RegisterActivity.class.getName(), cls(reset));
        // RegisterActivity also handles the reset and is told apart by type 1.
        assertEquals(1, reset.getIntExtra("type", 0));
        Intent off = tapSafetyRow(1);

        AccountLogOffActivity a = Robolectric.buildActivity(AccountLogOffActivity.class, off).setup().get();
        click(a.findViewById(R.id.log_off));
        confirm();
        waitToast("账号注销成功！");
        // Cancelling must clear both the in-memory login flag and the stored user.
        assertFalse(MyApplication.getInstance().isLogin);
        assertNull("the stored user is gone", MyUtil.getUserBeanInDb());
        // After cancelling, the screen sends the user to login and finishes.
        assertEquals(LoginActivity.class.getName(), cls(next(a)));
        assertTrue(a.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_et)).setText(phone);
        ((EditText) login.findViewById(R.id.password_et)).setText("123456");
        click(login.findViewById(R.id.login_button));
        // Logging in again with the cancelled phone must be refused and leave isLogin false.
        waitToast("该账号已注销");
        assertFalse(MyApplication.getInstance().isLogin);
    }
}
