/*
 * Shows received messages in a pull-to-refresh list, fetched page by page from
 * /messegeTipsReceive/list, and acts on a tapped message. onCreate wires the adapter and refresh
 * layout, then starts an automatic refresh. The refresh and load-more listeners set the inherited
 * currentPage and call getMessageList, which replaces or extends the shared messages list and
 * decides whether load-more stays available. onItemClick sends a read request for the message,
 * then routes by messType to another screen or to broadcasts.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.message;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.login.entity.UserBean;
import cn.valsavel.zhihuishiyaojian.fuctions.my.MyBaseInfoActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.adapter.MessageCenterListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.MessageModel;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.approval.MyApprovalListActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.MyStoreDetailActivity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_message_center)
public class MessageCenterActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refreshLayout; // 刷新控件
    @ViewInject(R.id.list_lv)
    private ListView listLv; // 列表

    /**
     * Holds every page fetched so far; the adapter's mList points at this same list, and it is
     * null until the first successful response.
     */
    private List<MessageModel> messages; // 消息数据
    private MessageCenterListAdapter listAdapter; // 消息的数据适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("消息中心");


        listAdapter = new MessageCenterListAdapter(mContext);
        listLv.setAdapter(listAdapter);

        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));  // 刷新头
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to 1 makes getMessageList replace the list rather than append to it.
                currentPage = 1;
                getMessageList();
            }
        });
        // Load-more stays off until a response reports more pages than the current one.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));  // 加载头
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                currentPage++;
                getMessageList();
            }
        });

        // Triggers onRefresh, so page 1 is fetched without the user pulling.
        refreshLayout.autoRefresh();

        listLv.setOnItemClickListener(this);

    }

    /**
     * 获取消息列表的数据
     */
    private void getMessageList() {
        Map<String, Object> args = new HashMap<>();
        args.put("pageNum", currentPage);
        mHttpUtil.get("/messegeTipsReceive/list", args, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean resultBean) {
                // Only a successful response updates the list and closes the refresh or load-more
                // indicator.
                if (resultBean.success) {
                    // Page 1 normally comes from pull-to-refresh, but if the layout is not in the
                    // Refreshing state the load-more indicator is the one closed instead; later
                    // pages always close load-more.
                    if (currentPage == 1) {
                        // 下拉刷新
                        if (refreshLayout.getState() == RefreshState.Refreshing) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    } else {
                        refreshLayout.finishLoadMore();
                    }

                    // resultBean.data is serialized back to JSON and parsed, so each element
                    // becomes a MessageModel.
                    List<MessageModel> messageModels = JSON.parseArray(JSON.toJSONString(resultBean.data), MessageModel.class);
                    if (currentPage == 1) {
                        messages = messageModels;
                    } else {
                        messages.addAll(messageModels);
                    }
                    // The adapter is handed the same list object, so later addAll calls show up
                    // once notifyDataSetChanged runs.
                    listAdapter.mList = messages;
                    listAdapter.notifyDataSetChanged();

                    // 这里判断是否需要加载更多
                    if (resultBean.totalPages > currentPage) {
                        // For example, totalPages 3 with currentPage 2 keeps load-more on; at
                        // currentPage 3 it is turned off.
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnableLoadMore(false);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes messages directly, which matches the rows because the adapter shows
        // that same list.
        MessageModel message = messages.get(position);
        Log.i("gj_app", message.messContent);


        Map<String, Object> args = new HashMap<>();
        args.put("messId", message.messId);

        // The read request is sent and its response ignored; the navigation below goes ahead
        // without waiting for it.
        mHttpUtil.get("messegeTipsReceive/read", args, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean resultBean) {

            }
        });



        // 根据消息类型跳转到对应页面
        switch (message.messType){
            // Types 31_000001, 31_000002 and 31_000005 all call back(null) and send two
            // broadcasts, qunyan and qunyan_f, with type TYPE1; only the ji extra differs, being
            // 1, 2 and 0 respectively.
            case "31_000001":
                back(null);
                Intent assignTabIntent = new Intent("qunyan");
                assignTabIntent.putExtra("type", "TYPE1");
                sendBroadcast(assignTabIntent);
                Intent assignSegmentIntent = new Intent("qunyan_f");
                assignSegmentIntent.putExtra("type", "TYPE1");
                assignSegmentIntent.putExtra("ji", 1);
                sendBroadcast(assignSegmentIntent);
                break;
            case "31_000002":
                back(null);
                Intent guideTabIntent = new Intent("qunyan");
                guideTabIntent.putExtra("type", "TYPE1");
                sendBroadcast(guideTabIntent);
                Intent guideSegmentIntent = new Intent("qunyan_f");
                guideSegmentIntent.putExtra("type", "TYPE1");
                guideSegmentIntent.putExtra("ji", 2);
                sendBroadcast(guideSegmentIntent);
                break;
            case "31_000003":
                // Opens MyBaseInfoActivity with type 10, adding userId only when getUserBeanInDb
                // returns a user.
                Intent intent = new Intent(mContext, MyBaseInfoActivity.class);
                intent.putExtra("type", 10);
                UserBean userBean = MyUtil.getUserBeanInDb();
                if (userBean != null) {
                    intent.putExtra("userId", userBean.userId);
                }
                startActivity(intent);
                break;
            case "31_000005":
                back(null);
                Intent filingTabIntent = new Intent("qunyan");
                filingTabIntent.putExtra("type", "TYPE1");
                sendBroadcast(filingTabIntent);
                Intent filingSegmentIntent = new Intent("qunyan_f");
                filingSegmentIntent.putExtra("type", "TYPE1");
                filingSegmentIntent.putExtra("ji", 0);
                sendBroadcast(filingSegmentIntent);
                break;
            case "31_000006":
                Intent approvalIntent = new Intent(mContext, MyApprovalListActivity.class);
                approvalIntent.putExtra("index", 1);
                startActivity(approvalIntent);
                break;
            case "31_000007":
                // The message's objectId is passed as the store id, opened with showOnly true.
                Intent storeIntent = new Intent(mContext, MyStoreDetailActivity.class);
                storeIntent.putExtra("id", message.objectId);
                storeIntent.putExtra("showOnly", true);
                storeIntent.putExtra("type", 1);
                startActivity(storeIntent);

                break;
            // Any other messType only gets the read request.
            default:break;
        }


    }

}
