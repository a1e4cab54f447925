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
                // A pull-down always restarts at page 1, so the response replaces the list instead
                // of appending to it.
                currentPage = 1;
                getMessageList();
            }
        });
        // Load-more stays off until a response reports more pages than currentPage.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));  // 加载头
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page is advanced before the request, and the callback reads currentPage
                // again when the response arrives.
                currentPage++;
                getMessageList();
            }
        });

        // The first page is loaded only through this call, which fires onRefresh.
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
                if (resultBean.success) {
                    // Page 1 may be showing either indicator, so the live state decides which one
                    // to finish.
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

                    // Data is serialized and parsed again so it maps to MessageModel whatever
                    // object type the HTTP layer returned.
                    List<MessageModel> messageModels = JSON.parseArray(JSON.toJSONString(resultBean.data), MessageModel.class);
                    if (currentPage == 1) {
                        messages = messageModels;
                    } else {
                        // Later pages append to the list built from page 1.
                        messages.addAll(messageModels);
                    }
                    // The adapter shares the activity's list object, so appended pages appear
                    // after notifyDataSetChanged.
                    listAdapter.mList = messages;
                    listAdapter.notifyDataSetChanged();

                    // 这里判断是否需要加载更多
                    if (resultBean.totalPages > currentPage) {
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
        // The position indexes messages directly because the adapter holds that same list in that
        // order.
        MessageModel m = messages.get(position);
        Log.i("gj_app", m.messContent);


        Map<String, Object> args = new HashMap<>();
        args.put("messId", m.messId);

        // The read request's response is ignored, and navigation below does not wait for it.
        mHttpUtil.get("messegeTipsReceive/read", args, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean resultBean) {

            }
        });



        // 根据消息类型跳转到对应页面
        switch (m.messType){
            // These three codes close this screen and broadcast on qunyan and qunyan_f; they
            // differ only in the ji extra: 1, 2 or 0.
            case "31_000001":
                back(null);
                Intent oj1 = new Intent("qunyan");
                oj1.putExtra("type", "TYPE1");
                sendBroadcast(oj1);
                Intent oj11 = new Intent("qunyan_f");
                oj11.putExtra("type", "TYPE1");
                oj11.putExtra("ji", 1);
                sendBroadcast(oj11);
                break;
            case "31_000002":
                back(null);
                Intent oj = new Intent("qunyan");
                oj.putExtra("type", "TYPE1");
                sendBroadcast(oj);
                Intent oj2 = new Intent("qunyan_f");
                oj2.putExtra("type", "TYPE1");
                oj2.putExtra("ji", 2);
                sendBroadcast(oj2);
                break;
            case "31_000003":
                // userId is added only when a user is stored locally; the activity starts either
                // way.
                Intent intent = new Intent(mContext, MyBaseInfoActivity.class);
                intent.putExtra("type", 10);
                UserBean ub = MyUtil.getUserBeanInDb();
                if (ub != null) {
                    intent.putExtra("userId", ub.userId);
                }
                startActivity(intent);
                break;
            case "31_000005":
                back(null);
                Intent oi = new Intent("qunyan");
                oi.putExtra("type", "TYPE1");
                sendBroadcast(oi);
                Intent oi1 = new Intent("qunyan_f");
                oi1.putExtra("type", "TYPE1");
                oi1.putExtra("ji", 0);
                sendBroadcast(oi1);
                break;
            case "31_000006":
                Intent in = new Intent(mContext, MyApprovalListActivity.class);
                in.putExtra("index", 1);
                startActivity(in);
                break;
            case "31_000007":
                // objectId is passed as the store id, with showOnly set to true.
                Intent in2 = new Intent(mContext, MyStoreDetailActivity.class);
                in2.putExtra("id", m.objectId);
                in2.putExtra("showOnly", true);
                in2.putExtra("type", 1);
                startActivity(in2);

                break;
            // For other types the message is only marked read, and no page opens.
            default:break;
        }


    }

}
