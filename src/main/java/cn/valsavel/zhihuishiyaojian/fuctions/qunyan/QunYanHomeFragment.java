/*
 * Shows a home screen of feast records whose segmented tabs depend on the logged-in user's role:
 * paged lists for filing, assignment and guidance, and an embedded web page for statistics.
 * onResume reads the role from the local database and rebuilds the tabs when it changes, or
 * otherwise refetches page 1. getDatas then routes by the selected tab's function index to one of
 * three list requests or to the WebView. Search text, the status checkboxes and the shared
 * currentPage counter feed every list request, and every response passes through
 * updateDataWithBeanAndType. A broadcast receiver either refreshes the list or stores a pending
 * tab jump, which youJumpIJump applies once the tabs exist.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.qunyan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valsavel.mysegment.MySegmentListener;
import cn.valsavel.mysegment.MySegmentView;
import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.login.entity.UserDrsBean;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.UserBaseInfoModel;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.adapter.QunYanHomeListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.QYHomeFunctionModel;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.QunYanModel;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseFragment;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.MyApplication;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.Constants;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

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
import org.xutils.x;

/**
 * The layout comes from the ContentView annotation, and fields marked ViewInject are filled only
 * by x.view().inject in onCreateView, so they are null before that call.
 */
@ContentView(R.layout.fragment_qun_yan_home)
public class QunYanHomeFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnFocusChangeListener {


    @ViewInject(R.id.segment)
    private MySegmentView segmentView;
    @ViewInject(R.id.web_view)
    private WebView webView;
    /**
     * Tabs in display order, so a segment position is an index into this list; the function's own
     * index (0 to 3) is what selects the data source.
     */
    private List<QYHomeFunctionModel> functions;
    private QYHomeFunctionModel normalFunction;
    private QYHomeFunctionModel assignFunction;
    private QYHomeFunctionModel guideFunction;
    private QYHomeFunctionModel statisticsFunction;
    @ViewInject(R.id.list_lv)
    ListView listLv;
    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refreshLayout;
    private QunYanHomeListAdapter listAdapter;
    @ViewInject(R.id.no_data_tv)
    private TextView no_data_tv;
    private TestReceiver receiver;
    private int jumpIndex;
    @ViewInject(R.id.mclz_search_edit)
    private EditText searchText;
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
    /**
     * Comma-joined status codes sent with list requests, or null for no status filter.
     */
    private String statusFilter;
    /**
     * Whether the checkbox panel is open; toggled by the filter icon and closed when the search
     * box gains focus.
     */
    private boolean isFilter = false;
    /**
     * Null until the first logged-in resume, so that resume always differs from it and builds the
     * tabs.
     */
    private Constants.USER_TYPE uType;
    /**
     * The list the adapter displays; page 1 replaces it and later pages append to it.
     */
    private List<QunYanModel> qunYanList;
    /**
     * County code used by the statistics page; fetched at most once per fragment instance, and
     * only for non-normal users.
     */
    private String areaCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view returned by super is ignored; the injected layout becomes this fragment's view.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The second argument is the function index that getDatas, onItemClick and chooseStatus
        // switch on; it does not change when a role shows fewer tabs.
        normalFunction = new QYHomeFunctionModel("群宴备案", 0);
        assignFunction = new QYHomeFunctionModel("群宴分配", 1);
        guideFunction = new QYHomeFunctionModel("群宴指导", 2);
        statisticsFunction = new QYHomeFunctionModel("群宴统计", 3);

        listAdapter = new QunYanHomeListAdapter(getActivity());
        listLv.setAdapter(listAdapter);
        listLv.setOnItemClickListener(this);
        searchText.setOnFocusChangeListener(this);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.i("gj_app", "OnEditorActionListener");
                goSearch();
                // Returning false leaves the editor action unconsumed, so the keyboard's default
                // handling still runs after the search.
                return false;
            }
        });

        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Log.i("refresh", "OnRefresh");
                // A pull-to-refresh always restarts from page 1, so the response replaces the list
                // rather than appending.
                currentPage = 1;
                getDatas();
            }
        });
        // Load more starts off and is switched on only when a response reports more pages than
        // currentPage.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                Log.i("loadmore", "onLoadMore");
                currentPage++;
                getDatas();
            }
        });

        receiver = new TestReceiver();
        IntentFilter filter = new IntentFilter("qunyan_f");
        // Registered on the activity, so it must be unregistered in onDestroyView; the receiver
        // only acts on the "type" extra of "qunyan_f" broadcasts.
        getActivity().registerReceiver(receiver, filter);

        // -1 means no pending jump. A broadcast can set a function index here, and it is applied
        // on the next resume or unhide. A jump that created this tab finds its index in
        // MainActivity's intent, as the broadcast came before this receiver was registered.
        jumpIndex = getActivity().getIntent().getIntExtra("ji", -1);
        // The list shows no_data_tv in its place whenever the adapter has zero rows, including
        // after a failed first-page request.
        listLv.setEmptyView(no_data_tv);

    }

    private void loadDisplay() {
        // Rebuilt from scratch on each role change. For example, a county coordinator gets
        // filing(0), guidance(2), statistics(3), so tab position 1 maps to function index 2.
        functions = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        switch (uType) {
            case USER_NORMAL:
                functions.add(normalFunction);
                break;
            case USER_SHIQU_GUANLIYUAN:// 市级管理员
            case USER_QUXIAN_GUANLIYUAN:// 区县管理员
                functions.add(normalFunction);
                functions.add(statisticsFunction);
                break;
            case USER_QUXIAN_JIANGUANSUO:// 区县监管所
                functions.add(normalFunction);
                functions.add(assignFunction);
                functions.add(guideFunction);
                functions.add(statisticsFunction);
                break;
            case USER_QUXIAN_XIEGUANYUAN:// 区县协管员
                functions.add(normalFunction);
                functions.add(guideFunction);
                functions.add(statisticsFunction);
                break;
            default:
                break;

        }
        for (QYHomeFunctionModel m : functions) {
            titles.add(m.title);
        }
        // Titles are added in the same order as functions, which keeps segment positions and list
        // positions aligned.
        segmentView.addButtonWithTitles(titles);
        segmentView.setSelectedIndex(0);
        segmentView.setOnSegmentChangedListener(new MySegmentListener() {
            @Override
            public void onSegmentChanged(int position) {
                // For list tabs, the reset below clears the search text and calls
                // filterStatusChanged(false), which clears statusFilter and fetches through
                // displayFilter; the fetch at the end then runs with the same cleared values.
                currentPage = 1;
                QYHomeFunctionModel homeFunctionModel = functions.get(position);
                // Only list tabs reset the checkboxes, search and filter; the statistics tab keeps
                // them, since its web page ignores them.
                if (homeFunctionModel.index < 3) {
                    firstCb.setChecked(false);
                    secondCb.setChecked(false);
                    thirdCb.setChecked(false);
                    searchText.setText("");
                    filterStatusChanged(false);
                    // The second box means a different status on the guidance tab, and the third
                    // box is hidden there because chooseStatus adds no code for it.
                    switch (homeFunctionModel.index) {
                        case 0:
                        case 1:
                            secondCb.setText("已指定协管员");
                            thirdCb.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            secondCb.setText("未完成指导");
                            thirdCb.setVisibility(View.GONE);
                            break;
                    }
                }
                getDatas();
            }
        });
        // Loads whichever tab the segment currently reports as selected.
        getDatas();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Role detection and fetching run only when logged in, but a pending jump is still checked
        // below.
        if (MyApplication.getInstance().isLogin) {
            Constants.USER_TYPE newType = Constants.USER_TYPE.USER_NORMAL;
            UserDrsBean userDrsBean = MyUtil.getUserDrsBeanInDb(MyUtil.getUserBeanInDb().userId);
            // A missing role record or an unrecognised userType both leave the user as
            // USER_NORMAL.
            if (userDrsBean != null) {
                // 1_000003市级管理员, 1_000004区县管理员, 1_000005区县监管所, 1_000006区县协管员
                if ("1_000005".equals(userDrsBean.userType)) {
                    newType = Constants.USER_TYPE.USER_QUXIAN_JIANGUANSUO;
                } else if ("1_000006".equals(userDrsBean.userType)) {
                    newType = Constants.USER_TYPE.USER_QUXIAN_XIEGUANYUAN;
                } else if ("1_000003".equals(userDrsBean.userType)) {
                    newType = Constants.USER_TYPE.USER_SHIQU_GUANLIYUAN;
                } else if ("1_000004".equals(userDrsBean.userType)) {
                    newType = Constants.USER_TYPE.USER_QUXIAN_GUANLIYUAN;
                } else {
                    newType = Constants.USER_TYPE.USER_NORMAL;
                }
            }
            // A new role rebuilds the tabs, and loadDisplay fetches data itself; an unchanged role
            // only refetches page 1 of the current tab.
            if (newType != uType) {
                uType = newType;
                loadDisplay();
            } else {
                currentPage = 1;
                getDatas();
            }

            // areaCode stays null until this request succeeds, so a failed request is retried on
            // the next resume.
            if (uType != Constants.USER_TYPE.USER_NORMAL && areaCode == null) {
                Map params = new HashMap<>();
                mHttpUtil.get("customer/detail", params, new MyHttpListener(getActivity(), false) {
                    @Override
                    public void onRes(ResultBean result) {
                        if (result.success) {
                            // result.data is serialised back to JSON and parsed again to map the
                            // generic payload onto UserBaseInfoModel.
                            UserBaseInfoModel bean = JSON.parseObject(JSON.toJSONString(result.data), UserBaseInfoModel.class);
                            areaCode = bean.countyCode;
                        }
                    }
                });
            }
        }
        // Called last, so a jump can land on tabs that this resume has just built.
        youJumpIJump();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration in onActivityCreated; after this, broadcasts no longer reach
        // this fragment.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("gj_app", "hidden changed" + hidden);
        // Runs on both hide and show, so a jump stored while hidden fires as soon as the hidden
        // state changes.
        youJumpIJump();
    }

    private void youJumpIJump() {
        // Any index from 0 triggers a jump. If the target is absent, the selection stays, but data
        // is still refetched from page 1. Resetting to -1 makes the jump fire once. Until a
        // logged-in resume has built the tabs (functions), the jump stays pending.
        if (jumpIndex >= 0 && functions != null) {
            int index = -1;
            // Matches the first tab with the stored function index. For example, with tabs
            // [filing(0), statistics(3)] and jumpIndex 3, the match is at position 1.
            for (QYHomeFunctionModel m : functions) {
                if (m.index == jumpIndex) {
                    index = functions.indexOf(m);
                    break;
                }
            }
            if (index >= 0) {
                segmentView.setSelectedIndex(index);
            }
            currentPage = 1;
            getDatas();
            jumpIndex = -1;
        }
    }

    private void getDatas() {
        int index = segmentView.getSelectedIndex();
        // No tabs exist before the first logged-in resume, so there is nothing to fetch.
        if (functions == null) {
            return;
        }
        QYHomeFunctionModel functionModel = functions.get(index);
        // Indices 0 to 2 are list tabs and hide the WebView; any other index shows the statistics
        // page instead.
        if (functionModel.index < 3) {
            webView.setVisibility(View.GONE);
            if (functionModel.index == 0) {
                getQunyanList();
            } else if (functionModel.index == 1) {
                getQunYanFenPeiList();
            } else if (functionModel.index == 2) {
                getQunYanZhiDaoList();
            }
        } else {
            webView.setVisibility(View.VISIBLE);
            // City administrators always send "1"; everyone else sends the fetched county code.
            String code = uType == Constants.USER_TYPE.USER_SHIQU_GUANLIYUAN ? "1" : areaCode;
            String url = "http://qunyan.example:8440/mobile/index.html#/group?code=" + code;
            webView.getSettings().setJavaScriptEnabled(true);
            // Setting a plain WebViewClient keeps page navigation inside this WebView instead of
            // handing links to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
        }
    }

    // 群宴备案
    private void getQunyanList() {
        // Each list request sends name only when the search box has text, the status filter only
        // when one is set, and always the page number.
        Map params = new HashMap<String, Object>();
        String key = searchText.getText().toString();
        if (!StringUtils.isEmpty(key)) {
            params.put("name", key);
        }
        if (statusFilter != null) {
            params.put("statusList", statusFilter);
        }
        params.put("pageNum", currentPage);
        mHttpUtil.get("partmgrPartInfo/list", params, new MyHttpListener(getActivity(), false) {
            @Override
            public void onRes(ResultBean result) {
                // The fixed type lets the handler recognise a filing response that arrives after
                // the user has switched tabs.
                updateDataWithBeanAndType(result, 0);
            }
        });
    }

    // 群宴分配
    private void getQunYanFenPeiList() {
        Map params = new HashMap<String, Object>();
        String key = searchText.getText().toString();
        if (!StringUtils.isEmpty(key)) {
            params.put("name", key);
        }
        if (statusFilter != null) {
            params.put("statusList", statusFilter);
        }
        params.put("pageNum", currentPage);
        mHttpUtil.get("partmgrPartCheck/list", params, new MyHttpListener(getActivity(), false) {
            @Override
            public void onRes(ResultBean result) {
                updateDataWithBeanAndType(result, 1);
            }
        });
    }

    // 群宴指导
    private void getQunYanZhiDaoList() {
        Map params = new HashMap<String, Object>();
        String key = searchText.getText().toString();
        if (!StringUtils.isEmpty(key)) {
            params.put("name", key);
        }
        if (statusFilter != null) {
            // The guidance endpoint takes the filter under guideStatusList, which carries the 25_
            // codes that chooseStatus builds for this tab.
            params.put("guideStatusList", statusFilter);
        }
        params.put("pageNum", currentPage);
        mHttpUtil.get("partmgrPartCheck/guideList", params, new MyHttpListener(getActivity(), false) {
            @Override
            public void onRes(ResultBean result) {
                updateDataWithBeanAndType(result, 2);
            }
        });
    }

    private void updateDataWithBeanAndType(ResultBean result, int type) {
        // A list answered after another tab was selected (a jump or tap while it loaded) is dropped.
        if (type != functions.get(segmentView.getSelectedIndex()).index) {
            return;
        }
        if (result.success) {
            // Ends whichever gesture started this load: pull-to-refresh for page 1, load-more for
            // later pages.
            if (currentPage == 1) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
            // 更新主页
            List<QunYanModel> datas = JSON.parseArray(JSON.toJSONString(result.data), QunYanModel.class);
            if (currentPage == 1) {
                qunYanList = datas;
            } else {
                qunYanList.addAll(datas);
            }
            // The adapter holds the same list object, so positions passed to onItemClick index
            // qunYanList directly.
            listAdapter.mList = qunYanList;
            listAdapter.type = type;
            listAdapter.notifyDataSetChanged();

            // 加载更多
            if (result.totalPages > currentPage) {
                refreshLayout.setEnableLoadMore(true);
            } else {
                refreshLayout.setEnableLoadMore(false);
            }

            // 刷新相关
            if (currentPage == 1) {
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh();
                }
            }
            if (currentPage > 1) {
                refreshLayout.finishLoadMore();
            }
        } else {
            // A failed first page empties the list; a failed later page keeps the rows already
            // shown. Both refresh and load-more are finished because either one may be running.
            if (currentPage == 1) {
                qunYanList = new ArrayList<>();
                listAdapter.mList = qunYanList;
                listAdapter.type = type;
                listAdapter.notifyDataSetChanged();
            }
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    // 用户行为事件
    @Event(R.id.create_tv)
    private void toAddQunYan(View view) {
        // Opens the filing screen with no id or atype extras, unlike the row taps below.
        Intent intent = new Intent(getActivity(), QunYanBeiAnActivity.class);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Row position indexes qunYanList, which is the same list the adapter displays.
        QYHomeFunctionModel functionModel = functions.get(segmentView.getSelectedIndex());
        if (functionModel.index == 0) {// 备案界面
            Intent intent = new Intent(getActivity(), QunYanBeiAnActivity.class);
            intent.putExtra("id", qunYanList.get(position).partId);
            intent.putExtra("atype", 2);
            startActivity(intent);
        } else if (functionModel.index == 1) {// 群宴分配
            // On the assignment tab, a row with status 24_000003 opens the guidance screen; any
            // other status opens the filing screen in the same mode as the filing tab.
            if ("24_000003".equals(qunYanList.get(position).status)) {
                Intent intent = new Intent(getActivity(), QunYanGuideActivity.class);
                intent.putExtra("id", qunYanList.get(position).partId);
                startActivity(intent);
            } else {// 备案界面
                Intent intent = new Intent(getActivity(), QunYanBeiAnActivity.class);
                intent.putExtra("id", qunYanList.get(position).partId);
                intent.putExtra("atype", 2);
                startActivity(intent);
            }
        } else if (functionModel.index == 2) {// 群宴指导
            Intent intent = new Intent(getActivity(), QunYanGuideActivity.class);
            intent.putExtra("id", qunYanList.get(position).partId);
            startActivity(intent);
        }
    }

    @Event(R.id.filter_iv)
    private void filterTapped(View view) {
        // Each tap flips the panel, and both directions refetch page 1 through displayFilter.
        filterStatusChanged(!isFilter);
    }

    private void filterStatusChanged(boolean isFil) {
        isFilter = isFil;
        displayFilter();
    }

    private void displayFilter() {
        if (isFilter) {
            cbLayout.setVisibility(View.VISIBLE);
            filterIv.setImageResource(R.mipmap.screen2);
            // Opening the panel hides the keyboard and clears the search text, so a search and a
            // status filter started from here do not combine.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            searchText.setText("");
        } else {
            cbLayout.setVisibility(View.GONE);
            filterIv.setImageResource(R.mipmap.screen1);
            // Closing the panel drops the status filter but leaves the checkboxes as they are
            // until a list tab switch clears them.
            statusFilter = null;
        }
        // Every filter change restarts at page 1, so the new results replace the old list.
        currentPage = 1;
        getDatas();
    }

    @Event(R.id.first_cb)
    private void firstCb(View v) {
        chooseStatus();
    }

    @Event(R.id.second_cb)
    private void secondCb(View v) {
        chooseStatus();
    }

    @Event(R.id.third_cb)
    private void thirdCb(View v) {
        chooseStatus();
    }

    /**
     * Status codes depend on the tab. The guidance tab uses the 25_ guide codes, and its third
     * box (hidden) adds nothing. For example, the filing tab with the first two boxes checked gets
     * "24_000003,24_000002". No boxes checked gives null.
     */
    private void chooseStatus() {
        boolean guideTab = functions.get(segmentView.getSelectedIndex()).index == 2;
        // Choosing a status also clears any search text before the refetch.
        searchText.setText("");
        // Always overwritten below, with either the joined codes or null.
        statusFilter = "";
        List<String> statusList = new ArrayList<>();
        if (firstCb.isChecked()) {
            if (guideTab) {
                statusList.add("25_000002");
            } else {
                statusList.add("24_000003");
            }
        }
        if (secondCb.isChecked()) {
            if (guideTab) {
                statusList.add("25_000001");
            } else {
                statusList.add("24_000002");
            }
        }
        if (thirdCb.isChecked()) {
            if (!guideTab) {
                statusList.add("24_000001");
            }
        }
        if (statusList.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < statusList.size(); i++) {
                // Every code except the last is followed by a comma, so the string has no trailing
                // separator.
                builder.append(i == statusList.size() - 1 ? statusList.get(i) : statusList.get(i) + ",");
            }
            statusFilter = builder.toString();
        } else {
            statusFilter = null;
        }
        currentPage = 1;
        getDatas();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing the search box closes the filter panel, which clears the status filter and
        // refetches; leaving the box refetches with whatever text it now holds.
        if (hasFocus) {
            filterStatusChanged(false);
        } else {
            currentPage = 1;
            getDatas();
        }
    }

    private void goSearch() {
        // Shared by the keyboard action; page 1 makes the search results replace the current list.
        currentPage = 1;
        getDatas();
    }

    public class TestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Types other than the two below are ignored.
            String msgType = intent.getStringExtra("type");
            switch (msgType) {
                case "refreshAction":
                    currentPage = 1;
                    getDatas();
                    break;
                case "TYPE1":
                    int ji = intent.getIntExtra("ji", -1);
                    Log.i("gj_app", "broadcast test fragment" + ji);
                    // Only stores the index; the jump is applied by youJumpIJump on the next
                    // resume or change of hidden state.
                    jumpIndex = ji;
                    break;
            }
        }
    }
}
