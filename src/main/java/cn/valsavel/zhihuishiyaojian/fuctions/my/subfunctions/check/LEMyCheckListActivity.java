/*
 * Shows the user's inspection records as a paged list that can be filtered by store name and by
 * pass/fail result. A change in the filter view stores the keyword and selected value, then
 * refreshes. getListDataSource sends these together with currentPage to "myCheck/list". Page 1
 * replaces the checks list and later pages append to it. Tapping a row opens AddCheckActivity in
 * display mode for that record, and the submit button opens it in create mode.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.check;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.check.adapter.MyCheckListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.check.model.CheckModel;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.DictEntity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.GJBaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.view.LEFilterView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_xunjian_list)
public class LEMyCheckListActivity extends GJBaseActivity implements BaseQuickAdapter.OnItemClickListener {

    @ViewInject(R.id.list_view)
    private RecyclerView list_view;
    private MyCheckListAdapter mAdapter;

    @ViewInject(R.id.filter_view)
    private LEFilterView filterView;
    private List<CheckModel> checks;

    /**
     * Store-name keyword from the filter view; empty means it is left out of the request.
     */
    private String key;
    /**
     * Selected filter value, "1" or "0" from the dicts below, sent as "checkResultList".
     */
    private String filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These codes match the checkResult values AddCheckActivity writes: 1 for rb0 and 0 for
        // rb1.
        DictEntity passDict = new DictEntity("合格", "1");
        DictEntity failDict = new DictEntity("不合格", "0");
        List<DictEntity> list = new ArrayList<>();
        list.add(passDict);
        list.add(failDict);
        filterView.setDicts(list);
        filterView.setmCallback((key, selectedDT) -> {
            LEMyCheckListActivity.this.key = key;
            LEMyCheckListActivity.this.filter = selectedDT;
            refresh();
        });

        // The adapter starts without data, and load more stays off until a response reports
        // further pages.
        mAdapter = new MyCheckListAdapter(R.layout.item_my_xunjian_list, null);
        list_view.setLayoutManager(new LinearLayoutManager(mContext));
        list_view.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(() -> loadMore(), list_view);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setEnableLoadMore(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, so a record saved in AddCheckActivity appears on return.
        refresh();
    }

    @Override
    public void getListDataSource() {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("pageNum", currentPage);
        if (!StringUtils.isEmpty(key)) {
            dataMap.put("storeName", key);
        }
        if (!StringUtils.isEmpty(filter)) {
            dataMap.put("checkResultList", filter);
        }
        // The listener's second argument is true only for the first page.
        mHttpUtil.get("myCheck/list", dataMap, new MyHttpListener(mContext, currentPage == 1) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    // Only a later-page request was started by load more, so only that request
                    // needs to be marked complete.
                    if (currentPage > 1) {
                        mAdapter.loadMoreComplete();
                    }
                    List<CheckModel> list = JSON.parseArray(JSON.toJSONString(res.data), CheckModel.class);
                    if (currentPage == 1) {
                        checks = list;
                    } else {
                        checks.addAll(list);
                    }
                    mAdapter.setNewData(checks);
                    mAdapter.notifyDataSetChanged();
                    // Load more stays on while pages remain: pageNum 1 of totalPages 3 enables it,
                    // and pageNum 3 of 3 disables it.
                    if (res.pageNum < res.totalPages) {
                        mAdapter.setEnableLoadMore(true);
                    } else {
                        mAdapter.setEnableLoadMore(false);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        // position indexes checks, the same list handed to the adapter, so row and record line up.
        CheckModel model = checks.get(position);

        Intent intent = new Intent(mContext, AddCheckActivity.class);
        // 查看详情
        intent.putExtra("type", 1);
        intent.putExtra("id", model.checkId);
        startActivity(intent);
    }

    @Event(R.id.submit_layout)
    private void addXunjian(View view) {

        // No extras are passed, so type reads as -1 and the screen opens in create mode.
        startActivity(new Intent(mContext, AddCheckActivity.class));
    }

}
