/*
 * Shows a filterable, searchable, paged list of enterprises and opens a detail screen for the one
 * tapped. Every reload goes through initData, which resets to page 1 and calls setData.
 * Pull-to-refresh, the search box and the three filter pop-ups all reload this way, while
 * load-more moves to the next page instead. The filter and search values are kept in fields and
 * sent with every request. The pop-ups read option lists that initDownpull fills asynchronously,
 * each starting with an "all" entry whose empty code is sent as that filter. setData replaces the
 * list on page 1, appends on later pages, and enables load-more only while more pages remain.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.mingchu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.StoreDetailActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.adapter.HomeListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode.EnterpriseInfo;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.AreaEntity;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.DictEntity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.PopListListener;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import com.alibaba.fastjson.JSON;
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

@ContentView(R.layout.mclz_home_list_view)
public class MingChuListActivity extends BaseActivity {

    @ViewInject(R.id.mclz_list_level)
    private TextView levelText;
    @ViewInject(R.id.mclz_list_canguan)
    private TextView canguanText;
    @ViewInject(R.id.mclz_list_xiaqu)
    private TextView xiaquText;
    @ViewInject(R.id.canguan_list)
    private ListView listView;
    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.mclz_search_edit)
    private EditText searchText;
    @ViewInject(R.id.mclz_search_cancle_icon)
    private ImageView searchClear;

    private HomeListAdapter homeListAdapter;

    /**
     * Filter and search values sent with each list request. Each is null until the user first
     * picks that filter or types, and becomes an empty string after an "all" entry is chosen.
     */
    private String currentAreaCode;
    private String currentLevelCode;
    private String currentCanguanType;
    private String currentEnterpriseName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initNavigationBar();
        setActivityTitle("明厨亮灶");

        //头部刷新样式设置
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // Pull-to-refresh reloads from page 1 with whatever filters and name are currently stored.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initData();
            }
        });
        //禁用上拉加载更多
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Load-more asks for the next page. It stays disabled until an answer reports more pages
        // than the current one.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                currentPage += 1;
                setData();
            }
        });
        //默认加载一次数据
        refreshLayout.autoRefresh();

        //Adapter设置
        homeListAdapter = new HomeListAdapter(MingChuListActivity.this);
        listView.setAdapter(homeListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The detail screen receives both ids of the tapped entry, under the keys "id" and
                // "ceid".
                Intent intent = new Intent(mContext, StoreDetailActivity.class);
                Bundle bundle = new Bundle();
                // position indexes the adapter's data, which setData sets to enterpriseInfoList.
                EnterpriseInfo enterpriseInfo = homeListAdapter.getItem(position);
                bundle.putString("id", enterpriseInfo.enterpriseId);
                bundle.putString("ceid", enterpriseInfo.cateringEnterpriseId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //下拉数据
        initDownpull();
        // Every edit, including the clear done by clearSearch, reloads page 1 with the new name.
        // Typing can send requests faster than they return, and lastQuery in setData keeps only
        // the newest answer on screen.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                currentEnterpriseName = searchText.getText().toString();
                initData();
            }
        });
    }

    /**
     * Holds every page loaded so far and is handed to the adapter as its data. Page 1 replaces it
     * and later pages are appended to it.
     */
    private List<EnterpriseInfo> enterpriseInfoList;
    /** Counts the list requests sent; only the answer to the last one is shown. */
    private int lastQuery;

    /**
     * Sends one list request for currentPage at 20 rows per page, with the stored filters and
     * name. Example: with totalPages 3, the answers for pages 1 and 2 keep load-more enabled and
     * the answer for page 3 turns it off.
     */
    private void setData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", currentPage);
        params.put("pageSize", 20);
        params.put("countyCode", currentAreaCode);
        params.put("restType", currentCanguanType);
        params.put("safetyLevel", currentLevelCode);
        params.put("enterpriseName", currentEnterpriseName);

        // Tagging each request lets onRes tell whether a newer one has been sent since. Example:
        // with requests 4 and 5 both in flight, only the answer to 5 is applied.
        final int query = ++lastQuery;
        mHttpUtil.get("enterpriseInfo/query", params, new MyHttpListener(MingChuListActivity.this, false) {
            @Override
            public void onRes(ResultBean resultBean) {
                // An answer overtaken by a later request (the name typed on, say) is dropped.
                if (query != lastQuery) return;
                // Success or not, finishRefresh is called only for a page-1 request made while the
                // header is refreshing. Page-1 reloads from filters or search go to finishLoadMore.
                if (currentPage == 1 && refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                if (resultBean.success) {
                    //获取存入到新数组
                    List<EnterpriseInfo> list = JSON.parseArray(JSON.toJSONString(resultBean.data), EnterpriseInfo.class);
                    //第一页的时候是新加载的数组，其余页数需要在之前基础上添加
                    if (currentPage == 1) {
                        enterpriseInfoList = list;
                    } else {
                        enterpriseInfoList.addAll(list);
                    }
                    //刷新adapter
                    homeListAdapter.data = enterpriseInfoList;
                    homeListAdapter.notifyDataSetChanged();
                    //判断是否允许上拉加载更多
                    if (resultBean.totalPages > currentPage) {
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnableLoadMore(false);
                    }


                } else if (currentPage > 1) {
                    // The failed page is asked for again by the next load-more.
                    currentPage -= 1;
                }
            }
        });
    }

    /**
     * Pop-up option lists. Each stays null until its request succeeds, and the selectors check for
     * null before showing anything.
     */
    private List<DictEntity> levelList, canguanTypeList;
    private List<AreaEntity> areaList;

    /**
     * Fires three independent requests: the level dictionary, the restaurant-type dictionary and
     * the child areas of a fixed parent code. Each list is built only on success, with an "all"
     * entry at index 0 whose empty code is sent as the filter value. A failed request leaves its
     * list null, so that selector does nothing when tapped.
     */
    private void initDownpull() {
        mHttpUtil.get("/dictionaryBase/list", new HashMap<String, Object>() {{
            put("tYPECODE", "security_level");//类型名称
        }}, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    levelList = new ArrayList<>();

                    //手动添加所有
                    DictEntity dictEntity = new DictEntity();
                    dictEntity.dictcode = "";
                    dictEntity.dictname = "所有等级";
                    levelList.add(dictEntity);

                    // Server entries follow the added entry, so pop-up index i maps straight to
                    // entry i of this list.
                    levelList.addAll(JSON.parseArray(JSON.toJSONString(resultBean.data), DictEntity.class));
                }
            }
        });

        mHttpUtil.get("/dictionaryBase/list", new HashMap<String, Object>() {{
            put("tYPECODE", "rest_type");//类型名称
        }}, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    canguanTypeList = new ArrayList<>();

                    //手动添加所有
                    DictEntity dictEntity = new DictEntity();
                    dictEntity.dictcode = "";
                    dictEntity.dictname = "所有类型";
                    canguanTypeList.add(dictEntity);

                    canguanTypeList.addAll(JSON.parseArray(JSON.toJSONString(resultBean.data), DictEntity.class));
                }
            }
        });

        mHttpUtil.get("/area/list", new HashMap<String, Object>() {{
            put("parentCode", "510500000000");
        }}, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    areaList = new ArrayList<>();

                    //手动添加所有
                    AreaEntity areaEntity = new AreaEntity();
                    areaEntity.areaCode = "";
                    areaEntity.areaName = "所有辖区";
                    areaList.add(areaEntity);

                    areaList.addAll(JSON.parseArray(JSON.toJSONString(resultBean.data), AreaEntity.class));
                }
            }
        });
    }

    /**
     * Refresh, search and every filter change share this method, so all of them start over from
     * page 1.
     */
    private void initData() {
        //刷新数据时一定要重置currentPage
        currentPage = 1;
        setData();
    }

    /**
     * Shows the level names in a pop-up. Picking index i stores the code of levelList entry i and
     * reloads the list. Example: index 0 is "所有等级", whose empty code sends an empty level.
     */
    @Event(R.id.mclz_list_level)
    private void selectLevel(View view) {
        if (levelList == null) return;
        List<String> list = new ArrayList<>();
        for (DictEntity dictEntity : levelList) {
            list.add(dictEntity.dictname);
        }

        MyUtil.showPopList(mContext, "选择等级", list, new PopListListener() {
            @Override
            public void didSelect(int index) {
                Log.e("level", list.get(index));
                levelText.setText(list.get(index));

                currentLevelCode = levelList.get(index).dictcode;
                initData();
            }
        });
    }

    /**
     * Same flow as selectLevel, for the restaurant type; index 0 sends an empty type.
     */
    @Event(R.id.mclz_list_canguan)
    private void selectCanGuan(View view) {
        if (canguanTypeList == null) return;
        List<String> list = new ArrayList<>();
        for (DictEntity dictEntity : canguanTypeList) {
            list.add(dictEntity.dictname);
        }

        MyUtil.showPopList(mContext, "选择类型", list, new PopListListener() {
            @Override
            public void didSelect(int index) {
                Log.e("level", list.get(index));
                canguanText.setText(list.get(index));

                currentCanguanType = canguanTypeList.get(index).dictcode;
                initData();
            }
        });
    }

    /**
     * Same flow for the area; index 0 sends an empty county code.
     */
    @Event(R.id.mclz_list_xiaqu)
    private void selectXiaQu(View view) {
        if (areaList == null) return;
        List<String> list = new ArrayList<>();
        for (AreaEntity areaEntity : areaList) {
            list.add(areaEntity.areaName);
        }

        MyUtil.showPopList(mContext, "选择辖区", list, new PopListListener() {
            @Override
            public void didSelect(int index) {
                Log.e("level", list.get(index));
                currentAreaCode = areaList.get(index).areaCode;
                xiaquText.setText(list.get(index));
                initData();
            }
        });
    }

    /**
     * Emptying the field fires afterTextChanged, which reloads the list with an empty name.
     */
    @Event(R.id.mclz_search_cancle_icon)
    private void clearSearch(View view) {
        searchText.setText("");
    }

    @Event(R.id.mclz_map)
    private void toMap(View view) {
        back(view);
    }
}
