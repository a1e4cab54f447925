/*
 * Shows one enterprise's evaluation posts in a paged list that can be searched by post name, with
 * a swipe-to-delete action on each row. getListDataSource overrides the base activity and fetches
 * the page named by the inherited currentPage. Page 1 replaces models and later pages are appended
 * to it. Both the swipe delete and row taps index models by adapter position, so models must hold
 * exactly what the adapter shows. A delete stores the swiped row in deleteModel, asks for
 * confirmation, and only then sends the request. The enterprise id from the intent is passed on to
 * the publish screen for adding or viewing a post.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.adapter.EvaluationListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.adapter.SpacesItemDecoration;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.model.EvaluationModel;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.GJBaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.AlertListener;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;
import cn.valsavel.zhihuishiyaojian.utils.view.LESearchView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_evaluation_list)
public class EvaluationListActivity extends GJBaseActivity implements BaseQuickAdapter.OnItemClickListener {

    private EvaluationListAdapter listAdapter;
    /**
     * Holds every loaded row. It is null until the first successful response, and the adapter
     * starts with no data, so no row can be tapped or swiped before it is set.
     */
    private List<EvaluationModel> models;

    @ViewInject(R.id.search_view)
    private LESearchView search_view;
    @ViewInject(R.id.list_view)
    private SwipeRecyclerView list_view;
    /**
     * Set when a delete menu item is tapped and read later inside the confirmation and response
     * callbacks, so it must still be the row chosen at tap time.
     */
    private EvaluationModel deleteModel;
    private int ceid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enterprise id from the caller, or 0 when the extra is missing. It filters the list
        // request and is forwarded to the publish screen.
        ceid = getIntent().getIntExtra("id", 0);

        // Each row gets a single right-side menu item: a red delete button 80dp wide that spans
        // the row's full height.
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                SwipeMenuItem item = new SwipeMenuItem(mContext);
                item.setText("删除");
                item.setTextColor(getResources().getColor(R.color.colorWhite));
                item.setWidth(MyUtil.dp2px(mContext, 80));
                item.setBackground(R.color.colorRed);
                item.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(item);
            }
        };
        list_view.setSwipeMenuCreator(mSwipeMenuCreator);

        OnItemMenuClickListener mMenuItemClickListener = new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge bridge, int adapterPosition) {
                bridge.closeMenu();
                // The adapter position indexes models directly, which works because the adapter is
                // always given this same list.
                deleteModel = models.get(adapterPosition);
                deleteOneModel();
            }
        };
        list_view.setOnItemMenuClickListener(mMenuItemClickListener);
        list_view.setSwipeItemMenuEnabled(true);

        // Puts an 8dp gap between rows, converted to pixels for the current screen density.
        list_view.addItemDecoration(new SpacesItemDecoration(MyUtil.dp2px(mContext, 8)));

        listAdapter = new EvaluationListAdapter(R.layout.item_evaluation_list, null);
        list_view.setLayoutManager(new LinearLayoutManager(mContext));
        list_view.setAdapter(listAdapter);
        // Load-more starts disabled, and getListDataSource switches it on only when the server
        // reports further pages.
        listAdapter.setOnLoadMoreListener(() -> loadMore(), list_view);
        listAdapter.setOnItemClickListener(this);
        listAdapter.setEnableLoadMore(false);
    }

    private void deleteOneModel() {
        MyUtil.showSyjAlert(mContext, "提示", "是否确定删除该条岗位测评？", new AlertListener() {

            @Override
            public void didClick() {
                Map<String, Object> params = new HashMap<>();
                // Only the chosen row's post id is sent with the delete request.
                params.put("postId", deleteModel.postId);

                mHttpUtil.get("evaluatePost/delete", params, new MyHttpListener(mContext, true) {

                    @Override
                    public void onRes(ResultBean resultBean) {
                        if (resultBean.success) {
                            showSuccess("删除成功");
                            // The list is reloaded from the server, and the row is also removed
                            // locally so it disappears at once.
                            refresh();

                            models.remove(deleteModel);
                            listAdapter.setNewData(models);
                            listAdapter.notifyDataSetChanged();
                        } else {
                            showError(resultBean.msg);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen returns to the foreground, so a post published on the next
        // screen appears when the user comes back.
        refresh();
    }

    @Override
    public void getListDataSource() {
        // The search box text is sent as postName with every page, so paging continues within the
        // same search.
        String name = search_view.search_edit_text.getText().toString();

        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", currentPage);
        params.put("cateringEnterpriseId", ceid);
        params.put("postName", name);

        // The second listener argument is true only for the first page.
        mHttpUtil.get("evaluatePost/list", params, new MyHttpListener(mContext, currentPage == 1) {

            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    List<EvaluationModel> pageModels = JSON.parseArray(JSON.toJSONString(resultBean.data), EvaluationModel.class);
                    // Page 1 replaces the list, which also drops earlier search results; later
                    // pages are appended.
                    if (currentPage == 1) {
                        models = pageModels;
                    } else {
                        models.addAll(pageModels);
                    }
                    listAdapter.setNewData(models);
                    listAdapter.notifyDataSetChanged();
                }

                // For example, pageNum 2 of totalPages 3 keeps load-more on, while 3 of 3 turns it
                // off. This check also runs when the request failed.
                if (resultBean.pageNum < resultBean.totalPages) {
                    listAdapter.setEnableLoadMore(true);
                } else {
                    listAdapter.setEnableLoadMore(false);
                }
            }
        });
    }

    /**
     * Opens the publish screen without a type or pid, so it starts as an empty form for this
     * enterprise.
     */
    @Event(R.id.submit_button)
    private void addEvaluation(View view) {
        Intent intent = new Intent(mContext, EvaluationPublishActivity.class);
        intent.putExtra("id", ceid);
        startActivity(intent);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Opens the same publish screen with type 1 and the post id, which makes it load that post
        // read-only.
        EvaluationModel model = models.get(position);
        Intent intent = new Intent(mContext, EvaluationPublishActivity.class);
        intent.putExtra("id", ceid);
        intent.putExtra("pid", model.postId);
        intent.putExtra("type", 1);
        startActivity(intent);
    }
}
