/*
 * Lists catering enterprises matching a name search, page by page, and opens a store detail screen
 * for the tapped row. Creating the screen and searching both call the inherited refresh, and
 * reaching the end of the list calls loadMore. The overridden getListDataSource builds the request
 * from the search text and the shared currentPage. Each successful response either replaces the
 * list (page 1) or is appended to it, and decides whether more pages may be requested.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.supervise;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.StoreDetailActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode.EnterpriseInfo;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.supervise.adapter.EnterpriseSupervisionListAdapter;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.GJBaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.view.LESearchView;
import cn.valsavel.zhihuishiyaojian.utils.view.LESearchViewCallBack;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_enterprise_supervision)
public class EnterpriseSupervisionActivity extends GJBaseActivity implements BaseQuickAdapter.OnItemClickListener {
    @ViewInject(R.id.search_view)
    private LESearchView search_view;
    @ViewInject(R.id.list_view)
    private RecyclerView list_view;
    private EnterpriseSupervisionListAdapter mAdapter;
    /**
     * Same object the adapter receives through setNewData, so item-click positions index it
     * directly; it stays null until the first page loads.
     */
    private List<EnterpriseInfo> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        search_view.setSearchCallBack(new LESearchViewCallBack() {
            @Override
            public void searchAciton(String search_text) {
                refresh();
            }

            @Override
            public void searchFocusChanged(boolean isFocused) {
            }
        });

        // Starts empty; rows appear only after a response arrives.
        mAdapter = new EnterpriseSupervisionListAdapter(R.layout.item_enterprise_supervision_list, new ArrayList<>());
        list_view.setLayoutManager(new LinearLayoutManager(mContext));
        list_view.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, list_view);
        mAdapter.setOnItemClickListener(this);
        // Load more stays off until a response reports that further pages exist.
        mAdapter.setEnableLoadMore(false);

        refresh();
    }

    @Override
    public void getListDataSource() {
        // Concatenation turns the field's Editable into a String.
        String search = "" + search_view.search_edit_text.getText();

        Map<String, Object> params = new HashMap<>();
        params.put("name", search);
        params.put("pageNum", currentPage);
        params.put("chkStatusList", "34_000003");
        params.put("pageSize", 20);
        mHttpUtil.get("myCateringEnterpriseCheck/list", params, new MyHttpListener(mContext, currentPage == 1) {
            @Override
            public void onRes(ResultBean bean) {
                if (bean.success) {
                    // For pages past the first, the adapter's load-more state is ended before the
                    // data is merged.
                    if (currentPage > 1) mAdapter.loadMoreComplete();
                    // Round-trips bean.data through a JSON string so whatever form it holds
                    // becomes typed EnterpriseInfo objects.
                    List<EnterpriseInfo> tempList = JSON.parseArray(JSON.toJSONString(bean.data), EnterpriseInfo.class);
                    // Page 1 replaces the list, so a new search drops old rows; later pages are
                    // appended to the same list.
                    if (currentPage == 1) list = tempList;
                    else list.addAll(tempList);
                    mAdapter.setNewData(list);
                    mAdapter.notifyDataSetChanged();
                    // For example, pageNum 2 of totalPages 3 keeps load more on, while pageNum 3
                    // of 3 turns it off.
                    if (bean.pageNum < bean.totalPages) {
                        mAdapter.setEnableLoadMore(true);
                    } else {
                        mAdapter.setEnableLoadMore(false);
                    }
                } else if (currentPage > 1) {
                    // The refused page is asked for again at the next load-more.
                    currentPage--;
                    mAdapter.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes list, which is the adapter's data after setNewData.
        EnterpriseInfo bean = list.get(position);

        Intent intent = new Intent(mContext, StoreDetailActivity.class);
        Bundle bundle = new Bundle();
        // Both the enterprise id and the catering enterprise id travel as extras, under the keys
        // id and ceid.
        bundle.putString("id", bean.enterpriseId);
        bundle.putString("ceid", bean.cateringEnterpriseId);

        intent.putExtras(bundle);
        startActivity(intent);
    }
}
