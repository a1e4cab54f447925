/*
 * Drives the employee-evaluation screens for a store manager and for staff, using the store
 * helpers. The manager test creates a store, publishes a post with one question through the
 * question dialog, reads the post back in view mode and from the server, then deletes it from the
 * list's swipe menu. The staff test signs in as a seeded user, finds a store by search, and checks
 * that each post opens a web page. Unanswered posts open the answer page; answered ones open the
 * result page.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation;

import static cn.valsavel.zhihuishiyaojian.TestSupport.newUser;
import static cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.StoreSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.fuctions.home.HomeWebActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.check.ShopSelectActivity;

@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

    /**
     * Sets the strings in order on the question, then answers A, B and C. Fewer strings leave the
     * later fields empty; more than four would index past ids.
     */
    private static void fill(Dialog d, String... s) {
        int[] ids = {R.id.question_et, R.id.answer_eta, R.id.answer_etb, R.id.answer_etc};
        for (int k = 0; k < s.length; k++) ((EditText) d.findViewById(ids[k])).setText(s[k]);
    }

    /** The manager adds a post with one question, views it, and deletes it through the swipe menu. */
    @Test
    public void addViewAndDeletePost() throws Exception {
        newUser();
        // A fresh store owned by the new user, so its post list starts empty.
        int store = newStore("测评店");
        ActivityController<EvaluationListActivity> c = Robolectric.buildActivity(EvaluationListActivity.class,
                intent(EvaluationListActivity.class, "id", store)).setup();
        EvaluationListActivity list = c.get();
        click(list, R.id.submit_button);
        EvaluationPublishActivity p = follow(list, EvaluationPublishActivity.class);
        click(p, R.id.submit_button);
        toast("请输入岗位名称");
        type(p, R.id.position_et, "厨师");
        click(p, R.id.submit_button);
        toast("请添加测评题目");
        click(p, R.id.addAQuestion);
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty question is refused first, then one without a correct answer. The dialog stays
        // open through both.
        d.findViewById(R.id.submit_button).performClick();
        toast("请输入标题");
        fill(d, "生熟分开吗", "是", "否", "必须分开");
        d.findViewById(R.id.submit_button).performClick();
        toast("请选择正确答案");
        ((CheckBox) d.findViewById(R.id.cba)).setChecked(true);
        ((CheckBox) d.findViewById(R.id.cbc)).setChecked(true);
        d.findViewById(R.id.submit_button).performClick();
        // A valid question closes the dialog and appears numbered from 1 in the publish list.
        assertFalse(d.isShowing());
        assertEquals("1. 生熟分开吗", text(row(p.findViewById(R.id.list_view), 0), R.id.question_tv));
        click(p, R.id.submit_button);
        toast("请选择合格标准");
        ((RadioButton) p.findViewById(R.id.rb1)).setChecked(true);
        click(p, R.id.submit_button);
        toast("添加成功");
        assertTrue(p.isFinishing());

        // Pausing and resuming the list screen, as returning from the publish screen would, lets
        // it show the new post.
        c.pause().resume();
        RecyclerView rv = list.findViewById(R.id.list_view);
        TestSupport.waitFor("the new post", () -> rv.getAdapter().getItemCount() == 1);
        assertEquals("厨师", text(row(rv, 0), R.id.title_tv));
        row(rv, 0).performClick();
        // Tapping a post reopens the publish screen in view mode. Its standard is shown but
        // locked, the submit bar is hidden, and the result area is shown.
        EvaluationPublishActivity v = follow(list, EvaluationPublishActivity.class);
        TestSupport.waitFor("the post", () -> "厨师".equals(text(v, R.id.position_et)));
        RadioButton rb1 = v.findViewById(R.id.rb1);
        assertTrue(rb1.isChecked());
        assertFalse(rb1.isEnabled());
        assertEquals(View.GONE, v.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.result_layout).getVisibility());
        // The publish screen receives the post id as a string extra named pid, which is reused
        // here to read the post from the server.
        JSONObject post = (JSONObject) call(false, "evaluatePost/detail", "postId", v.getIntent().getStringExtra("pid")).data;
        assertEquals("[\"A\",\"C\"]", post.getJSONArray("titleList").getJSONObject(0).getJSONArray("answerList").toJSONString());

        ((ViewGroup) row(rv, 0).findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        confirm();
        toast("删除成功");
        TestSupport.waitFor("the list to empty", () -> rv.getAdapter().getItemCount() == 0);
    }

    /** Staff pick their store and open a post: the answer page, or the result page once answered. */
    @Test
    public void staffOpenPosts() throws Exception {
        // A seeded staff account whose store and posts already exist on the server.
        login("13800000008");
        ShopSelectActivity s = start(ShopSelectActivity.class, intent(ShopSelectActivity.class, "type", 1));
        search(s.findViewById(R.id.search_view), "好味道东关");
        row(s.findViewById(R.id.list_view), 0).performClick();
        // The store id reaches the post list as a string, "1", not an int.
        Intent i = next(s, StoreEvaluationListActivity.class);
        assertEquals("1", i.getStringExtra("id"));
        StoreEvaluationListActivity l = start(StoreEvaluationListActivity.class, i);
        assertEquals("好味道东关店", l.getActivityTitle());
        RecyclerView rv = l.findViewById(R.id.list_view);
        TestSupport.waitFor("the posts", () -> rv.getAdapter().getItemCount() == 2);
        // For each post: its title, the web page's title, and a piece of its URL. The unanswered
        // post opens the answer page with a bearer token. The answered one opens the result page.
        String[][] want = {{"服务员岗位测评", "岗位测评", "/gwcp?postId=2&Authorization=bearer"}, {"厨师岗位测评", "测评结果", "/gwcp/result.html?postId=1&"}};
        for (int k = 0; k < 2; k++) {
            assertEquals(want[k][0], text(row(rv, k), R.id.title_tv));
            row(rv, k).performClick();
            Intent w = next(l, HomeWebActivity.class);
            assertEquals(want[k][1], w.getStringExtra("title"));
            assertTrue(w.getStringExtra("url"), w.getStringExtra("url").contains(want[k][2]));
        }
        // This header control closes the post list.
        click(l, R.id.linearLayout2);
        assertTrue(l.isFinishing());
    }
}
