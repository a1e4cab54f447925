/*
 * Searches supervised enterprises by the name typed into the search view and lists the matches 20
 * per page in a RecyclerView, with load-more driven by the adapter. A search action calls the
 * inherited refresh(). getListDataSource builds and sends the request for the inherited
 * currentPage, and the response replaces or extends list, which the adapter shows. Tapping a row
 * opens StoreQRCodeDetailActivity for that enterprise.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode.EnterpriseInfo;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.qrcode.adapter.QrcodeSearchAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.StoreQRCodeDetailActivity;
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
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_qrcode_search)
public class QrcodeSearchActivity extends GJBaseActivity implements BaseQuickAdapter.OnItemClickListener {
    @ViewInject(R.id.list_view)
    private RecyclerView list_view;
    @ViewInject(R.id.search_view)
    private LESearchView search_view;

    private QrcodeSearchAdapter mAdapter;
    /**
     * Results fetched so far; null until the first successful response, and the source that
     * onItemClick indexes.
     */
    private List<EnterpriseInfo> list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        search_view.setSearchCallBack(new LESearchViewCallBack() {
            @Override
            public void searchAciton(String keyword) {
                refresh();
            }

            @Override
            public void searchFocusChanged(boolean hasFocus) {

            }
        });



        mAdapter = new QrcodeSearchAdapter(R.layout.item_qrcode_search_list, new ArrayList<EnterpriseInfo>());
        list_view.setLayoutManager(new LinearLayoutManager(mContext));
        list_view.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, list_view);
        mAdapter.setOnItemClickListener(this);

        // Load-more starts off and is turned on only when a response reports more pages.
        mAdapter.setEnableLoadMore(false);


    }

    @Override
    public void getListDataSource() {
        String key = "" + search_view.search_edit_text.getText();
        // An empty keyword sends no request and leaves the current results on screen.
        if (StringUtils.isEmpty(key)){
            return;
        }
        Map<String, Object> args = new HashMap<>();
        args.put("name", key);
        args.put("pageNum", currentPage);
        args.put("pageSize", 20);

        // The second MyHttpListener argument is true only for the first page.
        mHttpUtil.get("superviseEnterprise/searchList", args, new MyHttpListener(mContext, currentPage == 1) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    // Only load-more pages close the adapter's load-more indicator.
                    if (currentPage > 1) {
                        mAdapter.loadMoreComplete();
                    }
                    // data is serialized back to JSON and parsed into EnterpriseInfo objects.
                    List<EnterpriseInfo> shopInfoList = JSON.parseArray(JSON.toJSONString(resultBean.data), EnterpriseInfo.class);
                    // Page 1 replaces list; later pages append to the same list.
                    if (currentPage == 1) {
                        list = shopInfoList;
                    } else {
                        list.addAll(shopInfoList);
                    }
                    mAdapter.setNewData(list);
                    mAdapter.notifyDataSetChanged();

                    // Uses the server's pageNum, not currentPage: pageNum 2 of totalPages 3
                    // enables load-more, and pageNum 3 of 3 disables it.
                    if (resultBean.pageNum < resultBean.totalPages) {
                        mAdapter.setEnableLoadMore(true);
                    } else {
                        mAdapter.setEnableLoadMore(false);
                    }
                } else if (currentPage > 1) {
                    // The refused page is asked for again at the next load-more.
                    currentPage--;
                    // Closing the indicator lets the adapter request load-more again.
                    mAdapter.loadMoreComplete();
                }
            }
        });

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes list directly, matching the rows set through setNewData(list).
        EnterpriseInfo enterpriseInfo = list.get(position);
        Intent intent = new Intent(mContext, StoreQRCodeDetailActivity.class);
        intent.putExtra("type", 1);
        // The whole EnterpriseInfo goes as the en extra, which compiles only because it is
        // Serializable or Parcelable.
        intent.putExtra("en", enterpriseInfo);
        startActivity(intent);
    }
}
