package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.message;

import static cn.valsavel.zhihuishiyaojian.fuctions.my.MyTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.fuctions.my.adapter.MessageCenterListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.MessageModel;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {
    private MessageCenterActivity a;

    private List<MessageModel> open() {
        a = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        TestSupport.waitFor("the messages", () -> adapter().mList != null);
        return adapter().mList;
    }

    private MessageCenterListAdapter adapter() {
        return (MessageCenterListAdapter) list().getAdapter();
    }

    private ListView list() {
        return a.findViewById(R.id.list_lv);
    }

    /** Opens the list and taps the first message of this type; returns the screen it opens. */
    private Intent tapType(String type) {
        List<MessageModel> l = open();
        for (int i = 0; i < l.size(); i++) {
            if (type.equals(l.get(i).messType)) {
                tap(list(), i);
                return shadowOf(a).getNextStartedActivity();
            }
        }
        throw new AssertionError("no message " + type);
    }

    private static int unread() {
        return (Integer) call(false, "messegeTipsReceive/unread").data;
    }

    @Test
    public void listReadOnTapAndDelete() {
        login("13800000001");
        List<MessageModel> l = open();
        for (int i = 0; i < l.size(); i++) {
            String body = text(row(list(), i), R.id.subtitle_tv);
            assertEquals(!"31_000004".equals(l.get(i).messType), body.contains("点击查看"));
            assertTrue(text(row(list(), i), R.id.title_tv).endsWith("  " + l.get(i).sendTimeStr));
        }
        int before = unread();
        MessageModel m = l.stream().filter(x -> "31_000007".equals(x.messType)).findFirst().get();
        Intent store = tapType("31_000007");
        assertEquals(m.objectId, store.getIntExtra("id", 0));
        assertTrue(store.getBooleanExtra("showOnly", false));
        assertEquals(1, store.getIntExtra("type", 0));
        if (m.isRead == 0) TestSupport.waitFor("the message read", () -> unread() == before - 1);

        l = open();
        int n = l.size(), last = n - 1;
        for (int i = 0; i < n; i++) if ("31_000004".equals(l.get(i).messType)) last = i;
        int gone = l.get(last).messId;
        row(list(), last).findViewById(R.id.green_layout).performClick();
        confirm();
        waitToast("删除成功");
        assertEquals(n - 1, adapter().getCount());
        assertFalse(open().stream().anyMatch(x -> x.messId == gone));
    }

    @Test
    public void eachMessageTypeOpensItsPlace() {
        login("13800000005");
        Intent approvals = tapType("31_000006");
        assertEquals(MyApprovalListName, cls(approvals));
        assertEquals(1, approvals.getIntExtra("index", 0));
        tapType("31_000001");
        assertTrue(a.isFinishing());
        assertEquals(1, broadcast());
        login("13800000006");
        tapType("31_000002");
        assertEquals(2, broadcast());
        login("13800000001");
        tapType("31_000005");
        assertEquals(0, broadcast());
        login("13800000008");
        Intent apply = tapType("31_000003");
        assertEquals(10, apply.getIntExtra("type", 0));
        assertEquals("1008", apply.getStringExtra("userId"));
    }

    private static final String MyApprovalListName = "cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.approval.MyApprovalListActivity";
    /** The group-meal tab is asked for by both broadcasts; returns the "ji" sent. */
    private static int broadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent q = sent.stream().filter(i -> "qunyan".equals(i.getAction())).reduce((x, y) -> y).get();
        Intent f = sent.stream().filter(i -> "qunyan_f".equals(i.getAction())).reduce((x, y) -> y).get();
        assertEquals("TYPE1", q.getStringExtra("type"));
        assertEquals("TYPE1", f.getStringExtra("type"));
        return f.getIntExtra("ji", -1);
    }
}
