/*
 * Lists approvals in two tabs: mobile-cook approvals (index 0) and catering-enterprise approvals
 * (index 1). Both lists support paging, name search and status filters. Every reload goes through
 * refresh or loadmore, which set the inherited currentPage. These then call getDatas, which picks
 * the endpoint from the selected segment. Responses land in updateDataWithBeanAndType, which
 * replaces or appends to that tab's list and swaps the matching adapter into the single ListView.
 * The three checkboxes are shared by both tabs, and chooseStatus turns them into a comma-separated
 * status string. The status codes it uses depend on the selected tab.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.approval;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import cn.valsavel.mysegment.MySegmentListener;
import cn.valsavel.mysegment.MySegmentView;
import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.MyBaseInfoActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.adapter.EateryListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.adapter.MyApprovalListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.EateryApproval;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.FlowCookAuditModel;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.MyStoreDetailActivity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的审批，列表页面
 *
 */
@ContentView(R.layout.activity_my_approval_list_2)
public class MyApprovalListActivity extends BaseActivity implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, View.OnFocusChangeListener {

    @ViewInject(R.id.search_view)
    private SearchView searchView;
    @ViewInject(R.id.filter_iv)
    private ImageView filterIv;
    @ViewInject(R.id.cb_layout)
    private ViewGroup cbLayout;
    @ViewInject(R.id.first_cb)
    private CheckBox firstCb;
    @ViewInject(R.id.second_cb)
    private CheckBox secondCb;
    @ViewInject(R.id.third_cb)
    private CheckBox thirdCb;
    @ViewInject(R.id.segment)//分段选择器
    private MySegmentView segment;

    @ViewInject(R.id.list_lv)
    ListView listLv;

    private MyApprovalListAdapter cookListAdapter;//流动厨师审批列表 适配器
    private EateryListAdapter eateryListAdapter;//餐饮企业入驻审批列表 适配器

    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refreshLayout;


    /**
     * Filled only by responses for tab 0; onItemClick indexes it by row position, so it must match
     * what the cook adapter shows.
     */
    private List<FlowCookAuditModel> cookAuditModels;
    /**
     * Filled only by responses for tab 1; it is the source for row lookups when the enterprise tab
     * is selected.
     */
    private List<EateryApproval> eateryModels;

    private boolean isFilter = false;//是否显示过滤器

    /**
     * Null means no status filter is sent; otherwise it holds comma-joined codes for the current
     * tab, built by chooseStatus.
     */
    private String statusFilter;//状态过滤字符串

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("我的审批");

        // No data is loaded here; the first request is made by onResume, which runs after
        // onCreate.
        currentPage = 1;
        cookListAdapter = new MyApprovalListAdapter(mContext);
        eateryListAdapter = new EateryListAdapter(mContext);

        listLv.setOnItemClickListener(this);

        searchView.setOnQueryTextListener(this);//设置监听搜索框
        searchView.setOnFocusChangeListener(this);//设置监听搜索框焦点变化

        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        // Paging stays off until a response reports more pages than the current one.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadmore();
            }
        });

        loadDisplay();
    }


    private void loadDisplay() {
        //分段选择器Segment
        List<String> titles = new ArrayList<>();
        titles.add("流动厨师审批");
        titles.add("餐饮企业入驻审批");

        //接收传过来的index
        int index = getIntent().getIntExtra("index", -1);
        // The missing-extra default of -1 is clamped so that the cook tab is selected.
        if (index < 0) {
            index = 0;
        }

        segment.addButtonWithTitles(titles);
        segment.setSelectedIndex(index);
        segment.setOnSegmentChangedListener(new MySegmentListener() {
            @Override
            public void onSegmentChanged(int index) {
                // The same checkboxes map to different codes on each tab, so the filter string is
                // rebuilt for the new tab, and chooseStatus itself refreshes.
                if (statusFilter != null) {//已选状态换成本tab的状态码再刷新
                    chooseStatus();
                } else {
                    refresh();//切换tab刷新数据列表
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 every time the screen returns to the front, for example after a detail
        // screen is closed.
        refresh();
    }

    private void refresh() {
        currentPage = 1;
        getDatas();
    }

    private void loadmore() {
        // The page is incremented before the request; updateDataWithBeanAndType undoes this if the
        // request fails.
        currentPage++;
        getDatas();
    }

    private void getDatas() {
        if (segment.getSelectedIndex() == 0) {//流动厨师审批
            getCookAuditList();
        } else if (segment.getSelectedIndex() == 1) {//餐饮企业入驻审批
            getEateryAuditList();
        }
    }

    private void getCookAuditList() {
        Map<String, Object> params = new HashMap<>();
        // An empty query sends no name parameter, so the server returns unfiltered names.
        if (!StringUtils.isEmpty(searchView.getQuery().toString())) {//搜索框 有搜索值，才传名字，
            params.put("name", searchView.getQuery().toString());
        }
        if (statusFilter != null) {
            // The cook endpoint takes the status codes as "statusList", while the enterprise
            // endpoint uses "chkStatusList".
            params.put("statusList", statusFilter);
        }
        params.put("pageNum", currentPage);
        mHttpUtil.get("myFlowCookCheck/list", params, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resultBean) {
                updateDataWithBeanAndType(resultBean);
            }
        });
    }

    private void getEateryAuditList() {
        Map<String, Object> params = new HashMap<>();
        if (!StringUtils.isEmpty(searchView.getQuery().toString())) {//搜索框 有搜索值，才传名字，
            params.put("name", searchView.getQuery().toString());
        }
        if (statusFilter != null) {
            params.put("chkStatusList", statusFilter);
        }
        params.put("pageNum", currentPage);
        mHttpUtil.get("myCateringEnterpriseCheck/list", params, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resultBean) {
                updateDataWithBeanAndType(resultBean);
            }
        });
    }

    /**
     * 根据返回数据和类型更新界面
     */
    private void updateDataWithBeanAndType(ResultBean bean) {
        if (bean.success) {
            if (currentPage == 1) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }

            if (segment.getSelectedIndex() == 0) {//流动厨师审批
                // bean.data is written back to JSON and parsed again to get typed models from
                // fastjson's generic result.
                List<FlowCookAuditModel> models = JSON.parseArray(JSON.toJSONString(bean.data), FlowCookAuditModel.class);
                if (currentPage == 1) {
                    this.cookAuditModels = models;
                } else {
                    // Later pages are appended to the list kept from page 1, so rows from earlier
                    // pages stay visible.
                    this.cookAuditModels.addAll(models);
                }

                cookListAdapter.mList = cookAuditModels;
                // The adapter is set on every response because both tabs share one ListView and
                // the other tab's adapter may be attached.
                listLv.setAdapter(cookListAdapter);
                cookListAdapter.notifyDataSetChanged();
            } else {
                List<EateryApproval> models = JSON.parseArray(JSON.toJSONString(bean.data), EateryApproval.class);
                if (currentPage == 1) {
                    this.eateryModels = models;
                } else {
                    this.eateryModels.addAll(models);
                }

                eateryListAdapter.mList = eateryModels;
                listLv.setAdapter(eateryListAdapter);
                eateryListAdapter.notifyDataSetChanged();
            }

            // Example: with totalPages 3, load-more stays on at pages 1 and 2 and is switched off
            // once page 3 arrives.
            if (bean.totalPages > currentPage) {
                refreshLayout.setEnableLoadMore(true);
            } else {
                refreshLayout.setEnableLoadMore(false);
            }

            if (currentPage == 1) {
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh();
                }
            }
            if (currentPage > 1) {
                refreshLayout.finishLoadMore();
            }
        } else if (currentPage == 1) {
            refreshLayout.finishRefresh();
        } else {
            // A failed page is rolled back. If page 2 fails, currentPage returns to 1, so the next
            // load-more asks for page 2 again.
            currentPage--;
            refreshLayout.finishLoadMore();
        }
    }

    @Event(value = R.id.filter_iv)
    private void filterTapped(View v) {
        // Toggles the filter panel; each toggle ends in a page-1 reload.
        filterStatusChanged(!isFilter);
    }

    /**
     * 改变显示过滤器
     *
     * @param isFilter 是否显示过滤器
     */
    private void filterStatusChanged(boolean isFilter) {
        this.isFilter = isFilter;
        displayFilter();
    }

    /**
     * 显示过滤条件
     */
    private void displayFilter() {
        if (isFilter) {
            cbLayout.setVisibility(View.VISIBLE);
            filterIv.setImageResource(R.mipmap.screen2);

            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
            // Hides the keyboard while the panel opens, so search input and status filtering are
            // not active together.
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

            // Passing false clears the text without firing onQueryTextSubmit, so only the refresh
            // below triggers a request.
            searchView.setQuery("", false);//清空搜索框,设置查询文本false,不立马请求
        } else {
            cbLayout.setVisibility(View.GONE);
            filterIv.setImageResource(R.mipmap.screen1);
            // Closing the panel drops the filter and unchecks every box, so a later reopen starts
            // with no statuses.
            statusFilter = null;

            firstCb.setChecked(false);
            secondCb.setChecked(false);
            thirdCb.setChecked(false);
        }

        refresh();

    }

    /**
     * 审批过滤状态点击按钮
     */
    @Event(value = R.id.first_cb)
    private void firstCb(View v) {
        chooseStatus();
    }

    @Event(value = R.id.second_cb)
    private void secondCb(View v) {
        chooseStatus();
    }

    @Event(value = R.id.third_cb)
    private void thirdCb(View v) {
        chooseStatus();
    }

    /**
     * 选择状态 组装状态字符串
     */
    private void chooseStatus() {
        // The search text is cleared without submitting, so status filtering and name search are
        // not combined.
        searchView.setQuery("", false);//不立即提交请求，清空搜索框

        statusFilter = "";
        List<String> list = new ArrayList<>();
        if (firstCb.isChecked()) {
            // Each checkbox adds one code, chosen from the "34_" set on the enterprise tab or the
            // "26_" set on the cook tab.
            if (segment.getSelectedIndex() == 1) {//餐饮企业入驻审批
                list.add("34_000003");
            } else {//流动厨师审批
                list.add("26_000002");
            }
        }
        if (secondCb.isChecked()) {
            if (segment.getSelectedIndex() == 1) {//餐饮企业入驻审批
                list.add("34_000004");
            } else {//流动厨师审批
                list.add("26_000003");
            }
        }
        if (thirdCb.isChecked()) {
            if (segment.getSelectedIndex() == 1) {//餐饮企业入驻审批
                list.add("34_000002");
            } else {//流动厨师审批
                list.add("26_000001");
            }
        }

        //把选择的状态码 添加到字符串中，用逗号隔开，最后组装成一个字符串
        if (list.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                // The comma is added to every item except the last. With the first and third boxes
                // checked on the cook tab, this gives "26_000002,26_000001".
                builder.append(i == list.size() - 1 ? list.get(i) : list.get(i) + ",");
            }
            statusFilter = builder.toString();
        } else {
            // With no box checked the filter goes back to null, so no status parameter is sent at
            // all.
            statusFilter = null;
        }

        //重新请求
        refresh();

    }

    /**
     * newText:为当前内容
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        Log.i("K", newText);
        // Typing only logs the text; requests are made on submit or when focus is lost.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {//点击键盘回车事件或者搜索按钮事件
        // Submitting reloads page 1; getDatas reads the current query text from the SearchView.
        refresh();
        return false;
    }

    /**
     * 获取焦点 时 收起过滤器
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        //获取焦点 时 收起过滤器
        if (hasFocus) {//有焦点 时 收起过滤器
            // Closing the filter also clears statuses and refreshes, so searching starts with no
            // status filter.
            filterStatusChanged(false);//收起过滤器
        } else {//失去焦点，刷新列表
            refresh();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (segment.getSelectedIndex() == 1) {//餐饮企业入驻审批，跳转到企业信息详情
            // The enterprise id and type 1 are passed to the store detail screen.
            EateryApproval eateryApproval = eateryModels.get(position);

            Intent intent = new Intent(mContext, MyStoreDetailActivity.class);
            intent.putExtra("id", eateryApproval.cateringEnterpriseId);
            intent.putExtra("type", 1);
            startActivity(intent);
        } else {//流动厨师审批，查看流动厨师基本信息
            FlowCookAuditModel model = cookAuditModels.get(position);
            // Cook rows open the base-info screen only when their status equals "26_000001", the
            // same code the third checkbox adds on this tab; other rows do nothing when tapped.
            if ("26_000001".equals(model.status)) {
                Intent intent = new Intent(mContext, MyBaseInfoActivity.class);
                intent.putExtra("type", 20);
                intent.putExtra("userId", model.userId);
                startActivity(intent);
            }
        }

    }
}
