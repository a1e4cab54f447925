/*
 * Searches four kinds of records and shows the results in one shared ListView: home news, food
 * sampling checks, administrative permits and administrative penalties. A segmented tab bar picks
 * the kind. A submitted search, a history tap, pull-to-refresh and load-more all go through
 * queryInfo. queryInfo picks the endpoint from the selected tab and sends the keyword with the
 * shared currentPage counter. updateData then replaces the tab's list on page 1 or appends to it
 * on later pages, attaches the matching adapter and turns load-more on only while pages remain. A
 * tab switch resets the page, keyword and list, and a row tap opens a detail screen for that row.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valsavel.mysegment.MySegmentListener;
import cn.valsavel.mysegment.MySegmentView;
import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.home.adapter.HomeNewsListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.home.adapter.SearchFoodCheckListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.home.adapter.SearchHistoryListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.home.adapter.SearchXzxkListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.home.entity.NewsEntity;
import cn.valsavel.zhihuishiyaojian.fuctions.home.entity.SearchFoodCheckModel;
import cn.valsavel.zhihuishiyaojian.fuctions.home.entity.SearchHistoryModel;
import cn.valsavel.zhihuishiyaojian.fuctions.home.entity.SearchXzcfModel;
import cn.valsavel.zhihuishiyaojian.fuctions.home.entity.SearchXzxkModel;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.view.LESearchView;
import cn.valsavel.zhihuishiyaojian.utils.view.LESearchViewCallBack;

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

@ContentView(R.layout.activity_home_search)
public class HomeSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnKeyListener {

    /**
     * Panel holding the search history; it is shown only while the search box has focus and the
     * history adapter has at least one entry.
     */
    @ViewInject(R.id.search_histrory_layout)
    private ViewGroup searchHistroryLayout;

    @ViewInject(R.id.search_view)
    private LESearchView search_view;

    @ViewInject(R.id.history_list_lv)
    private ListView historyListLv;

    @ViewInject(R.id.list_lv)
    private ListView listLv;

    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refreshLayout;
    /**
     * Keeps every keyword that queryInfo sends and backs historyListLv.
     */
    private SearchHistoryListAdapter historyListAdapter;
    @ViewInject(R.id.segment)
    MySegmentView segmentView;
    @ViewInject(R.id.no_data_tv)
    private TextView no_data_tv;

    /**
     * Shared by tab 2 (permits) and tab 3 (penalties); its mList is pointed at listXzxk or
     * listXzcf on a tab switch or a result.
     */
    private SearchXzxkListAdapter xzxkListAdapter;
    private SearchFoodCheckListAdapter foodCheckListAdapter;
    private HomeNewsListAdapter newsListAdapter;
    /**
     * Per-tab result lists, which are also the lists the adapters show. onItemClick reads them by
     * row position, so each one must stay the same object its adapter holds.
     */
    private List<NewsEntity> listNews;
    private List<SearchXzxkModel> listXzxk;
    private List<SearchXzcfModel> listXzcf;
    private List<SearchFoodCheckModel> listFoodCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initNavigationBar();
        setActivityTitle("搜索");


        // The order of these titles fixes the tab indexes 0 to 3 that queryInfo, updateData and
        // onItemClick compare against.
        List<String> listTitle = new ArrayList<>();
        listTitle.add("首页信息");
        listTitle.add("食品抽检");
        listTitle.add("行政许可");
        listTitle.add("行政处罚");

        segmentView.addButtonWithTitles(listTitle);
        segmentView.setSelectedIndex(0);
        segmentView.setOnSegmentChangedListener(new MySegmentListener() {
            @Override
            public void onSegmentChanged(int index) {
                // A tab switch starts over at page 1 with an empty keyword and installs a fresh
                // empty list in that tab's adapter, so rows from the previous tab do not stay on
                // screen.
                currentPage = 1;
                search_view.search_edit_text.setText("");
                search_view.showKeyboard();

                // This hint serves tabs 2 and 3; tabs 0 and 1 overwrite it below.
                String hint = "请输入行政相对人名称";
                if(index==0){
                    listNews = new ArrayList<>();
                    newsListAdapter.mList = listNews;
                    newsListAdapter.notifyDataSetChanged();
                    listLv.setAdapter(newsListAdapter);
                    hint= "请输入您要搜索的信息";
                }else if(index==1){
                    listFoodCheck = new ArrayList<>();
                    foodCheckListAdapter.mList = listFoodCheck;
                    foodCheckListAdapter.notifyDataSetChanged();
                    listLv.setAdapter(foodCheckListAdapter);
                    hint= "请输入企业名称或食品名称";
                }else if(index==2){
                    listXzxk = new ArrayList<>();
                    xzxkListAdapter.mList = listXzxk;
                    xzxkListAdapter.notifyDataSetChanged();
                    listLv.setAdapter(xzxkListAdapter);
                }else{
                    listXzcf = new ArrayList<>();
                    xzxkListAdapter.mList = listXzcf;
                    xzxkListAdapter.notifyDataSetChanged();
                    listLv.setAdapter(xzxkListAdapter);
                }
                search_view.setTextHint(hint);
            }
        });


        search_view.setSearchCallBack(new LESearchViewCallBack() {
            @Override
            public void searchAciton(String keyword) {
                // The keyword argument is not used; queryInfo reads the text field itself.
                goSearch();
            }

            @Override
            public void searchFocusChanged(boolean hasFocus) {
                if (hasFocus) {
                    Log.i("gj_app", "显示历史");
                    // History is shown on focus only when the list holds entries, so an empty
                    // panel never appears.
                    if (historyListAdapter.mList != null && historyListAdapter.mList.size() > 0)
                        searchHistroryLayout.setVisibility(View.VISIBLE);
                    else searchHistroryLayout.setVisibility(View.GONE);

                } else {
                    Log.i("gj_app", "隐藏历史");
                    searchHistroryLayout.setVisibility(View.GONE);
                }
            }
        });

        // AdapterView shows no_data_tv when the adapter is null or empty. listLv has no adapter
        // until a tab switch or the first result, so the text shows at start.
        listLv.setEmptyView(no_data_tv);
        //设置下拉刷新
        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-down reloads page 1 for the keyword now in the field.
                currentPage = 1;
                queryInfo();
            }
        });

        //设置上拉加载
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // Load-more starts disabled, and updateData enables it only while totalPages is greater
        // than currentPage. It asks for the next page, and a failed reply steps currentPage back.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                currentPage++;
                queryInfo();
            }
        });


        // One adapter per result kind, except that tabs 2 and 3 share xzxkListAdapter; only the
        // history adapter is attached here.
        xzxkListAdapter = new SearchXzxkListAdapter(mContext);
        foodCheckListAdapter = new SearchFoodCheckListAdapter(mContext);
        newsListAdapter = new HomeNewsListAdapter(mContext);
        historyListAdapter = new SearchHistoryListAdapter(mContext);
        historyListLv.setAdapter(historyListAdapter);

        // Both lists report to this activity, and onItemClick tells them apart by the AdapterView
        // it receives.
        listLv.setOnItemClickListener(this);
        historyListLv.setOnItemClickListener(this);

        search_view.showKeyboard();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half of an Enter press searches, so one press sends one request.
        // Returning false lets the event reach other handlers.
        if(keyCode==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN){
            goSearch();
        }
        return false;
    }

    private void goSearch() {
        // Every new search starts from page 1, so updateData replaces the list instead of
        // appending.
        currentPage = 1;
        queryInfo();
    }

    /**
     * Sends the field's keyword and currentPage to the endpoint of the selected tab. A selected
     * index outside 0 to 3 sends nothing.
     */
    private void queryInfo() {
        String keyword = search_view.search_edit_text.getText().toString();
        // An empty keyword sends no request and only ends a running pull-refresh, so its spinner
        // does not hang.
        if (StringUtils.isEmpty(keyword)) {
            refreshLayout.finishRefresh();
            return;
        }
        // The keyword is recorded before the request, so it is kept even if the request fails.
        historyListAdapter.addOneRecordToHistory(keyword);

        Map<String, Object> params = new HashMap<>();
        params.put("title", keyword);
        params.put("pageNum", currentPage);

        //首页信息
        if(segmentView.getSelectedIndex()==0) {
            // The endpoint is chosen by the tab selected now. updateData drops the response if
            // another tab is selected by the time it arrives.
            mHttpUtil.get("homepage/searchArticle", params, new MyHttpListener(mContext, false) {
                @Override
                public void onRes(ResultBean result) {
                    updateData(result, 0);
                }
            });
        } else if(segmentView.getSelectedIndex()==1) {
            //食品抽检
            mHttpUtil.get("homepage/spcjList",params, new MyHttpListener(mContext, false) {
                @Override
                public void onRes(ResultBean result) {
                    updateData(result, 1);
                }
            });
        }else if(segmentView.getSelectedIndex()==2) {
            //行政许可
            mHttpUtil.get("homepage/permitList",params, new MyHttpListener(mContext, false) {
                @Override
                public void onRes(ResultBean result) {
                    updateData(result, 2);
                }
            });
        }else if(segmentView.getSelectedIndex()==3) {
            //行政处罚
            mHttpUtil.get("homepage/sanctionList",params, new MyHttpListener(mContext, false) {
                @Override
                public void onRes(ResultBean result) {
                    updateData(result, 3);
                }
            });
        }
    }

    /**
     * index is the tab the request was made for; a result for a tab no longer selected is dropped.
     * Only a successful result touches the lists. An unsuccessful one ends the refresh or load-more
     * and steps a later page back, so that page is asked for again.
     */
    private void updateData(ResultBean result, int index) {
        if (index != segmentView.getSelectedIndex()) {
            return;
        }
        // A successful page-1 result during a running pull-refresh ends the refresh. Any other
        // successful result ends load-more, including page 1 from the search button.
        if (result.success) {
            //结束刷新
            if (currentPage == 1 && refreshLayout.getState() == RefreshState.Refreshing)
                refreshLayout.finishRefresh();
            else refreshLayout.finishLoadMore();

            // Each branch writes result.data back to JSON text and parses it as a list of the
            // tab's model type. It then replaces the list (page 1) or appends to it, and
            // re-attaches the tab's adapter with the list and the keyword now in the field.
            if (index == 0) {
                    List<NewsEntity> list = JSON.parseArray(JSON.toJSONString(result.data), NewsEntity.class);
                    // Page 1 swaps in the new list object, while later pages append in place.
                    // After page 2, the list holds page 1's rows followed by page 2's.
                    if (currentPage == 1) {
                        listNews = list;
                    } else {
                        listNews.addAll(list);
                    }
                // The adapter is attached again on every result so that listLv shows this tab's
                // adapter however it got here.
                listLv.setAdapter(newsListAdapter);
                newsListAdapter.keyword = search_view.search_edit_text.getText().toString();
                newsListAdapter.mList = listNews;
                newsListAdapter.notifyDataSetChanged();
            }else if (index == 1) {
                List<SearchFoodCheckModel> listFoodCheckTemp = JSON.parseArray(JSON.toJSONString(result.data), SearchFoodCheckModel.class);
                if (currentPage == 1) {
                    listFoodCheck = listFoodCheckTemp;
                } else {
                    listFoodCheck.addAll(listFoodCheckTemp);
                }
                listLv.setAdapter(foodCheckListAdapter);
                foodCheckListAdapter.keyword = search_view.search_edit_text.getText().toString();
                foodCheckListAdapter.mList = listFoodCheck;
                foodCheckListAdapter.notifyDataSetChanged();
            } else if (index == 2) {
                List<SearchXzxkModel> listXzxkTemp = JSON.parseArray(JSON.toJSONString(result.data), SearchXzxkModel.class);
                if (currentPage == 1) {
                    listXzxk = listXzxkTemp;
                } else {
                    listXzxk.addAll(listXzxkTemp);
                }
                listLv.setAdapter(xzxkListAdapter);
                xzxkListAdapter.keyword = search_view.search_edit_text.getText().toString();
                xzxkListAdapter.mList = listXzxk;
                xzxkListAdapter.notifyDataSetChanged();
            }else if (index== 3) {
                List<SearchXzcfModel> listXzcfTemp = JSON.parseArray(JSON.toJSONString(result.data), SearchXzcfModel.class);
                if (currentPage == 1) {
                    listXzcf = listXzcfTemp;
                } else {
                    listXzcf.addAll(listXzcfTemp);
                }
                // The penalty tab reuses the permit adapter, with listXzcf as its data.
                listLv.setAdapter(xzxkListAdapter);
                xzxkListAdapter.keyword = search_view.search_edit_text.getText().toString();
                xzxkListAdapter.mList = listXzcf;
                xzxkListAdapter.notifyDataSetChanged();
            }

            // Example: with totalPages 3, load-more stays on after pages 1 and 2 and turns off
            // after page 3, since 3 > 3 is false. With totalPages 1 it stays off after page 1.
            if (result.totalPages > currentPage) {
                refreshLayout.setEnableLoadMore(true);
            } else refreshLayout.setEnableLoadMore(false);
        } else {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            // Example: a failed request for page 4 leaves currentPage at 3, so the next load-more
            // asks for 4 again; page 1 never drops below 1.
            if (currentPage > 1) currentPage--;
        }
    }

    @Event(R.id.delete_all_history_tv)
    private void deleteAllSearchHistory(View view) {
        historyListAdapter.deleteAll();
        searchHistroryLayout.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        if (adapterView == listLv) {
            int selectedIndex = segmentView.getSelectedIndex();
            // The row position indexes straight into the current tab's list, because that list is
            // the one its adapter shows.
            if(selectedIndex == 0) {
                Intent intent = new Intent(mContext, NewsDetailActivity.class);
                // Only the news extra is passed, with no type extra, so NewsDetailActivity skips
                // its view-count request.
                intent.putExtra("news", listNews.get(index));
                startActivity(intent);
            }else if(selectedIndex == 1) {
                //食品抽检
                SearchFoodCheckModel entity = listFoodCheck.get(index);
                Intent intent = new Intent(mContext, HomeWebActivity.class);
                // The type is the tab index 1 to 3, which HomeWebActivity uses for its title and
                // its detail URL. Food checks send recordId as the id, while permits and penalties
                // send id.
                intent.putExtra("type", 1);
                intent.putExtra("id", entity.recordId);
                startActivity(intent);
            } else if (selectedIndex == 2) {
                //行政许可
                SearchXzxkModel entity = listXzxk.get(index);
                Intent intent = new Intent(mContext, HomeWebActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("id", entity.id);
                startActivity(intent);
            }else if (selectedIndex == 3) {
                //行政处罚
                SearchXzcfModel entity = listXzcf.get(index);
                Intent intent = new Intent(mContext, HomeWebActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("id", entity.id);
                startActivity(intent);
            }

        } else if (adapterView == historyListLv) {
            // A history tap fills the field, hides the keyboard and runs a page-1 search;
            // queryInfo then records the word in history again.
            SearchHistoryModel entity = historyListAdapter.mList.get(index);
            search_view.search_edit_text.setText(entity.word);
            search_view.hideKeyboard();
            goSearch();
        }
    }
}
