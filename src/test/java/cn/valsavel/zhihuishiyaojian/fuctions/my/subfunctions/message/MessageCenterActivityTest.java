/*
 * Tests the message centre: reading a message on tap, deleting, paging, and where each message
 * type leads. open() builds a fresh MessageCenterActivity into a, waits until the adapter's list
 * is set, and returns that list. adapter() and list() read from the same activity, and unread()
 * asks the backend for the unread count. tapType pages through the list until it finds a message
 * of a given type, taps it, and returns any started intent. groupMealTab checks the two broadcasts
 * that some message types send instead of starting a screen.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.message;

import static cn.valsavel.zhihuishiyaojian.TestSupport.newUser;
import static cn.valsavel.zhihuishiyaojian.fuctions.my.MyTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import cn.valsavel.zhihuishiyaojian.*;
import cn.valsavel.zhihuishiyaojian.fuctions.my.MyBaseInfoActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.adapter.MessageCenterListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.MessageModel;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.approval.MyApprovalListActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.MyStoreDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {
    private MessageCenterActivity a;

    private List<MessageModel> open() {
        a = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        // mList stays null until a load has been handled, so waiting on it tells "not loaded yet"
        // apart from an empty result.
        TestSupport.waitFor("the messages", () -> adapter().mList != null);
        return adapter().mList;
    }

    private MessageCenterListAdapter adapter() {
        return (MessageCenterListAdapter) list().getAdapter();
    }

    private ListView list() {
        return a.findViewById(R.id.list_lv);
    }

    private static int unread() {
        return (Integer) call(false, "messegeTipsReceive/unread").data;
    }

    @Test
    public void listReadOnTapAndDelete() throws Exception {
        String phone = newUser(), me = uid();
        apply("消息" + me);
        // A new user applies and is then decided on, which must leave exactly one message for that
        // user.
        decide(phone, me, "26_000003");
        assertEquals(1, open().size());
        assertEquals("流动厨师认证  " + adapter().mList.get(0).sendTimeStr, text(row(list(), 0), R.id.title_tv));
        String body = text(row(list(), 0), R.id.subtitle_tv);
        assertTrue(body, body.contains("照片模糊") && body.endsWith("点击查看"));
        // The message starts unread. Tapping it must open the application page for this user id
        // and mark the message read on the server.
        assertEquals(1, unread());
        tap(list(), 0);
        Intent apply = next(a);
        assertEquals(MyBaseInfoActivity.class.getName(), cls(apply));
        assertEquals(me, apply.getStringExtra("userId"));
        TestSupport.waitFor("the message read", () -> unread() == 0);

        open();
        // Deletion goes through the row's green_layout button followed by a confirmation.
        row(list(), 0).findViewById(R.id.green_layout).performClick();
        confirm();
        waitToast("删除成功");
        assertEquals(0, adapter().getCount());
        // The adapter empties at once, and a fresh load shows the server no longer returns the
        // message.
        assertTrue(open().isEmpty());
    }

    @Test
    public void loadMoreAppendsThePageAfter() {
        login("13800000001");
        int first = open().size();
        List<?> more = (List<?>) call(false, "messegeTipsReceive/list", "pageNum", 2).data;
        // Page 1 must be a full 10 items and page 2 non-empty, or the append check below would
        // prove nothing.
        assertEquals(10, first);
        assertFalse("page 2 has messages", more.isEmpty());
        pullUp(list(), a.findViewById(R.id.refresh_layout));
        TestSupport.waitFor("page 2 appended", () -> adapter().getCount() == first + more.size());
        // The first appended row must be the first item of page 2, matched by messId.
        assertEquals(((com.alibaba.fastjson.JSONObject) more.get(0)).getIntValue("messId"), adapter().mList.get(first).messId);
    }

    /** Opens the list (paging on as needed) and taps the first message of this type; returns what opens. */
    private Intent tapType(String type) {
        List<MessageModel> l = open();
        // totalPages from page 1 bounds the search, so a type that never appears fails with an
        // error instead of pulling pages forever.
        int pages = call(false, "messegeTipsReceive/list", "pageNum", 1).totalPages;
        for (int page = 1; ; page++) {
            for (int i = 0; i < l.size(); i++) {
                if (type.equals(l.get(i).messType)) {
                    // Every type except 31_000004 must show the 点击查看 hint, and that one type must
                    // not.
                    assertEquals(!"31_000004".equals(type), text(row(list(), i), R.id.subtitle_tv).contains("点击查看"));
                    tap(list(), i);
                    // Returns null when the tap only broadcasts and starts no activity. Callers
                    // check those cases through groupMealTab instead.
                    return shadowOf(a).getNextStartedActivity();
                }
            }
            if (page >= pages) throw new AssertionError("no message " + type);
            int n = l.size();
            pullUp(list(), a.findViewById(R.id.refresh_layout));
            // Waits for the adapter to grow past the size seen before the pull, then scans the
            // list again from index 0.
            TestSupport.waitFor("the next page", () -> adapter().getCount() > n);
        }
    }

    /** The group-meal tab is asked for by both broadcasts; returns the "ji" sent. */
    private int groupMealTab() {
        assertTrue(a.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // reduce((x, y) -> y) keeps the last broadcast of each action, because earlier taps in the
        // same test also sent some. get() throws if no broadcast was sent.
        Intent q = sent.stream().filter(i -> "qunyan".equals(i.getAction())).reduce((x, y) -> y).get();
        Intent f = sent.stream().filter(i -> "qunyan_f".equals(i.getAction())).reduce((x, y) -> y).get();
        // Both broadcasts must carry type TYPE1, and joining them checks the two in one assertion.
        assertEquals("TYPE1TYPE1", q.getStringExtra("type") + f.getStringExtra("type"));
        // -1 is returned when ji is absent, which matches none of the expected tabs.
        return f.getIntExtra("ji", -1);
    }

    @Test
    public void eachMessageTypeOpensItsPlace() {
        login(OFFICE);
        Intent approvals = tapType("31_000006");
        assertEquals(MyApprovalListActivity.class.getName(), cls(approvals));
        assertEquals(1, approvals.getIntExtra("index", 0));
        tapType("31_000001");
        // The types lead to tabs 1, 2 and 0 through ji, and each is reached under an account that
        // receives that type.
        assertEquals(1, groupMealTab());
        login("13800000006");
        tapType("31_000002");
        assertEquals(2, groupMealTab());
        login("13800000001");
        tapType("31_000005");
        assertEquals(0, groupMealTab());
        Intent store = tapType("31_000007");
        assertEquals(MyStoreDetailActivity.class.getName(), cls(store));
        assertTrue(store.getBooleanExtra("showOnly", false));
        assertEquals(1, store.getIntExtra("type", 0));
        assertTrue(store.getIntExtra("id", 0) > 0);
        // The store-detail type opens a screen without finishing the message centre, unlike the
        // broadcast types.
        assertFalse(a.isFinishing());
    }
}
