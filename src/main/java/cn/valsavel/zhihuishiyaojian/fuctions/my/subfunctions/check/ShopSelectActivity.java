/*
 * Searches stores by name through "myCheck/storeList", 20 per page, and acts on the tapped store
 * according to the "type" extra. A search is started only by the search action on the search view,
 * which calls refresh. getListDataSource then reads the keyword straight from the edit text and
 * sends no request while it is empty. Page 1 replaces the list and later pages append to it. With
 * type 0 (the default), the tapped store is returned to the caller as the "en" extra with
 * RESULT_OK. With type 1, StoreEvaluationListActivity is opened for that store instead.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.check;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode.EnterpriseInfo;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.check.adapter.ShopSelectAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.StoreEvaluationListActivity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.GJBaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.view.LESearchView;
import cn.valsavel.zhihuishiyaojian.utils.view.LESearchViewCallBack;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_shop_select)
public class ShopSelectActivity extends GJBaseActivity implements BaseQuickAdapter.OnItemClickListener {

    @ViewInject(R.id.list_view)
    private RecyclerView list_view;
    private ShopSelectAdapter mAdapter;

    @ViewInject(R.id.search_view)
    private LESearchView search_view;
    /**
     * Null until the first successful response; holds every page loaded so far.
     */
    private List<EnterpriseInfo> list;
    /**
     * 0 returns the selection to the caller and 1 opens the evaluation list; any other value makes
     * a tap do nothing.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        type = getIntent().getIntExtra("type", 0);

        // 输入法按钮搜索的监听
        search_view.setSearchCallBack(new LESearchViewCallBack() {

            @Override
            public void searchAciton(String keyWord) {

                // The keyWord argument is not used here; getListDataSource reads the edit text
                // itself.
                ShopSelectActivity.this.refresh();
            }

            @Override
            public void searchFocusChanged(boolean hasFocus) {

            }
        });

        mAdapter = new ShopSelectAdapter(R.layout.item_qrcode_search_list, new ArrayList<EnterpriseInfo>());
        list_view.setLayoutManager(new LinearLayoutManager(mContext));
        list_view.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(() -> loadMore(), list_view);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setEnableLoadMore(false);
    }

    @Override
    public void getListDataSource() {

        // Appending "" turns the editable text into a String.
        String keyword = search_view.search_edit_text.getText() + "";
        if (StringUtils.isEmpty(keyword)) {

            // With an empty keyword no request is made, so the previous results stay on screen.
            return;
        }
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("storeName", keyword);
        dataMap.put("pageNum", currentPage);
        dataMap.put("pageSize", 20);
        mHttpUtil.get("myCheck/storeList", dataMap, new MyHttpListener(mContext, currentPage == 1) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    if (currentPage > 1) {
                        mAdapter.loadMoreComplete();
                    }
                    List<EnterpriseInfo> list = JSON.parseArray(JSON.toJSONString(res.data), EnterpriseInfo.class);
                    if (currentPage == 1) {
                        ShopSelectActivity.this.list = list;
                    } else {
                        ShopSelectActivity.this.list.addAll(list);
                    }
                    mAdapter.setNewData(ShopSelectActivity.this.list);
                    mAdapter.notifyDataSetChanged();
                    // For example, pageNum 2 of totalPages 2 turns load more off.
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
    protected void onResume() {
        super.onResume();

        // The keyboard opens on each resume so the user can type a store name straight away.
        search_view.showKeyboard();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        // Rows exist only after a response has set list, so position indexes the same list the
        // adapter shows.
        EnterpriseInfo entity = list.get(position);
        if (type == 0) {
            Intent intent = new Intent();
            intent.putExtra("en", entity);
            // AddCheckActivity reads the result under request code 100 and takes storeName and
            // cateringEnterpriseId from it.
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (type == 1) {
            Intent intent = new Intent(mContext, StoreEvaluationListActivity.class);
            intent.putExtra("id", entity.cateringEnterpriseId);
            intent.putExtra("title", entity.storeName);
            startActivity(intent);
        }
    }
}
