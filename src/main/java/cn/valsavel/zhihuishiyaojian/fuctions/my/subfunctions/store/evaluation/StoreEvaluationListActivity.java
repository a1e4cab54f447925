/*
 * Shows, as a paged list, the evaluation posts that the listByUser request returns for one
 * enterprise, and opens a tapped post as a web page inside HomeWebActivity. The enterprise id and
 * the screen title both come from the intent, and the first page is requested once in onCreate.
 * getListDataSource replaces models on page 1 and appends on later pages, and enables load-more
 * while the server reports further pages. A tapped row opens either the evaluation page or, when
 * evaluateStatus is 1, the result page; each carries the post id and the stored access token.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.home.HomeWebActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.login.entity.TokenBean;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.adapter.EvaluationListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.adapter.SpacesItemDecoration;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.model.EvaluationModel;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.GJBaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_store_evaluation_list)
public class StoreEvaluationListActivity extends GJBaseActivity implements BaseQuickAdapter.OnItemClickListener {

    private EvaluationListAdapter listAdapter;
    private List<EvaluationModel> models;

    @ViewInject(R.id.list_view)
    private SwipeRecyclerView list_view;
    /**
     * Read as a string extra here, unlike the int id of the other evaluation screens, and sent
     * unchanged as cateringEnterpriseId.
     */
    private String ceid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ceid = getIntent().getStringExtra("id");
        setActivityTitle(getIntent().getStringExtra("title"));

        list_view.addItemDecoration(new SpacesItemDecoration(MyUtil.dp2px(mContext, 8)));

        listAdapter = new EvaluationListAdapter(R.layout.item_evaluation_list, null);
        list_view.setLayoutManager(new LinearLayoutManager(mContext));
        list_view.setAdapter(listAdapter);
        listAdapter.setOnLoadMoreListener(() -> loadMore(), list_view);
        listAdapter.setOnItemClickListener(this);
        listAdapter.setEnableLoadMore(false);

        // Loads only when the screen is created; returning to it does not reload the list.
        refresh();
    }

    @Override
    public void getListDataSource() {

        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", currentPage);
        params.put("cateringEnterpriseId", ceid);

        // No search term is sent, only the page number and the enterprise id.
        mHttpUtil.get("evaluatePost/listByUser", params, new MyHttpListener(mContext, currentPage == 1) {

            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    List<EvaluationModel> pageModels = JSON.parseArray(JSON.toJSONString(resultBean.data), EvaluationModel.class);
                    if (currentPage == 1) {
                        models = pageModels;
                    } else {
                        models.addAll(pageModels);
                    }
                    listAdapter.setNewData(models);
                    listAdapter.notifyDataSetChanged();

                    // Load-more is updated only on success; for example, pageNum 1 of totalPages 1
                    // disables it.
                    if (resultBean.pageNum < resultBean.totalPages) {
                        listAdapter.setEnableLoadMore(true);
                    } else {
                        listAdapter.setEnableLoadMore(false);
                    }
                } else if (currentPage > 1) {
                    // The refused page is asked for again at the next load-more.
                    currentPage--;
                    listAdapter.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position indexes the same list the adapter was given, so it picks the tapped post.
        EvaluationModel model = models.get(position);

        // The access token read from the local database is appended to the page address, so the
        // web page receives the user's authorization.
        TokenBean tokenBean = MyUtil.getTokenBeanInDb();
        String url = "http://evaluation.example:8440/gwcp?postId=" + model.postId + "&Authorization=bearer" + tokenBean.access_token;
        String title = "岗位测评";

        // Status 1 switches to the result page and its title; every other status opens the
        // evaluation page itself.
        if (model.evaluateStatus == 1) {
            url = "http://evaluation.example:8440/gwcp/result.html?postId=" + model.postId + "&Authorizations=bearer" + tokenBean.access_token;
            title = "测评结果";
        }

        Intent intent = new Intent(mContext, HomeWebActivity.class);
        // The page address, the title and type 10 travel as extras for HomeWebActivity to read.
        intent.putExtra("type", 10);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Tapping this layout calls back() and leaves the list.
     */
    @Event(R.id.linearLayout2)
    private void search(View view) {
        back();
    }
}
