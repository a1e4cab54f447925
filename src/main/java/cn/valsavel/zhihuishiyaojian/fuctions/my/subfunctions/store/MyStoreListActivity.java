/*
 * Shows the signed-in user's catering enterprises as a paged list from "myCateringEnterprise/list"
 * with 20 items per page. Pull-to-refresh resets the shared page counter currentPage to 1, and
 * load-more advances it; both go through getData, whose callback stops the spinning indicator and
 * replaces or extends the list. Tapping a row opens MyStoreDetailActivity for that enterprise.
 * After the first response, every return to the screen reloads page one, so changes made on other
 * screens show up.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.Eatery;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.adapter.MyStoreListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.add.StoreAddHomeActivity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.PermissionsChecker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.my_eatery_layout)
public class MyStoreListActivity extends BaseActivity {

    @ViewInject(R.id.my_eatery_list)
    private ListView listView;

    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refreshLayout;

    private MyStoreListAdapter myStoreListAdapter;
    private List<Eatery> data;
    /**
     * Stays false until the first response arrives. It keeps onResume from firing a second request
     * next to the initial autoRefresh, and the listener gets it negated, so only that first
     * request passes true.
     */
    private boolean isReload = false;

    static final String[] PERMISSIONS =
            new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA};
    private PermissionsChecker mPermissionsChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("我的餐饮企业");
        init();
    }

    @Event(R.id.add_button)
    private void add(View view) {
        startActivity(new Intent(this, StoreAddHomeActivity.class));
    }

    private void init() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            refresh();
        });
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            // The page is advanced before the request; the failure branch in getData steps it
            // back.
            currentPage++;
            getData();
        });
        // Load-more stays off until a response reports more pages than have been fetched.
        refreshLayout.setEnableLoadMore(false);
        myStoreListAdapter = new MyStoreListAdapter(this);
        listView.setAdapter(myStoreListAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(mContext, MyStoreDetailActivity.class);
            // position indexes data, which is the same list handed to the adapter, so rows and
            // records line up.
            intent.putExtra("id", data.get(position).cateringEnterpriseId);
            intent.putExtra("showOnly",true);
            intent.putExtra("type",1);
            startActivity(intent);
        });
        // Runs the refresh listener, which loads page one.
        refreshLayout.autoRefresh();
    }

    private void refresh() {
        currentPage = 1;
        getData();
    }

    private void getData() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", currentPage);
        map.put("pageSize", 20);
        mHttpUtil.get("myCateringEnterprise/list", map, new MyHttpListener(mContext, !isReload) {
            @Override
            public void onRes(ResultBean resultBean) {
                isReload = true;
                if (resultBean.success) {

                    // Only a page-one request started by the header should stop the refresh
                    // spinner; load-more requests stop the footer instead.
                    if (currentPage == 1 && refreshLayout.getState() == RefreshState.Refreshing) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }

                    // Serializing to a JSON string and parsing it back turns the untyped data
                    // payload into a typed Eatery list.
                    List<Eatery> list = JSON.parseObject(JSON.toJSONString(resultBean.data), new TypeReference<List<Eatery>>() {
                    });
                    // Page one replaces the list and later pages are appended to it.
                    if (currentPage == 1) {
                        data = list;
                    } else {
                        data.addAll(list);
                    }
                    myStoreListAdapter.data = data;
                    myStoreListAdapter.notifyDataSetChanged();
                    // Example: with totalPages 3, page 1 or 2 keeps load-more on, and page 3 (3 >
                    // 3 is false) turns it off.
                    if (resultBean.totalPages > currentPage) {
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnableLoadMore(false);
                    }
                } else {
                    // A refused page ends either indicator, and the next load-more asks for it again.
                    if (currentPage > 1) currentPage--;
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is false on the first resume after onCreate, so there is no duplicate load.
        if (isReload) {
            refresh();
        }
    }
}
