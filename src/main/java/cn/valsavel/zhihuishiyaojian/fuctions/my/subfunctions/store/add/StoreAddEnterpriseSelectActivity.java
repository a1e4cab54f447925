/*
 * Lets the user pick an enterprise from a paged, name-filtered server list, or create a new one,
 * and hands the chosen name and id back to the caller as an OK result on the launching intent. A
 * search submit or the first load requests page 1, which replaces the list. The load-more footer
 * requests the following pages, which are appended, and it is switched on only while the server
 * reports more pages. Enterprise types for the add form are fetched at start, and fetched again if
 * the type picker is opened before they arrive. Both a list tap and a successful create end the
 * activity with the same name and id extras.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.Enterprise;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.adapter.SelectAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.DictEntity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.PopListListener;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 新增修改选择企业
 *
 */
@ContentView(R.layout.activity_enterprise_select)
public class StoreAddEnterpriseSelectActivity extends BaseActivity {

    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.list_lv)
    private ListView listView;

    private List<Enterprise> list;

    private List<String> stringList;

    private SelectAdapter adapter;

    /**
     * Looked up by id in onCreate rather than injected; its current text is sent as the name
     * filter on every page request.
     */
    private EditText searchText;


    // 添加企业相关
    @ViewInject(R.id.add_layout)
    private ScrollView add_layout;
    @ViewInject(R.id.name_et)
    private EditText name_et;
    @ViewInject(R.id.type_tv)
    private TextView type_tv;

    /**
     * Stays null until the dictionary request succeeds; selectType checks for this before opening
     * the picker.
     */
    private List<DictEntity> types;
    private DictEntity selectType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        initNavigationBar();
        setActivityTitle("请选择企业");
        setRightBarButtonText("添加");
        adapter = new SelectAdapter(mContext);
        searchText = findViewById(R.id.mclz_search_edit);

        // Any editor action restarts at page 1, so the new result replaces the list instead of
        // being appended to it.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                currentPage = 1;
                getEnterprises();

                return true;
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing only logs; the list is reloaded only on an editor action, not on each
                // change.
                Log.i("gj_app", "text = "+searchText.getText());
            }
        });

        //设置 Footer 为 经典样式
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        //加载更多监听器
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is raised before the request; if the server refuses it, the callback
                // lowers it again.
                currentPage++;
                getEnterprises();
            }
        });
        // Load-more stays off until a first page reports more pages, and pull-to-refresh is never
        // turned on here.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into list because the adapter is handed this same list
                // object in getEnterprises.
                Enterprise enterprise = list.get(position);
                // The launching intent is reused as the result data, with the name taken from
                // cateringEnterpriseName.
                Intent intent = getIntent();
                intent.putExtra("name", enterprise.cateringEnterpriseName);
                intent.putExtra("id", enterprise.enterpriseId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });


        // The list and the type dictionary are requested one after the other without waiting, so
        // either may arrive first.
        currentPage = 1;
        getEnterprises();

        getTypes();
    }

    @Override
    public void rightBarButtonClicked() {
        //添加企业操作
        addEnterprise(null);
    }

    //获取企业类型
    private void getTypes() {
        Map<String, Object> params = new HashMap<>();
        params.put("tYPECODE", "rest_type");
        mHttpUtil.get("dictionaryBase/list",
                params, new MyHttpListener(mContext, false) {
                    @Override
                    public void onRes(ResultBean resultBean) {
                        if (resultBean.success) {
                            // On failure types keeps its previous value, which is null if no
                            // earlier request succeeded.
                            types = JSON.parseArray(
                                    JSON.toJSONString(resultBean.data), DictEntity.class);
                        }
                    }
                });
    }

    //获取企业列表
    private void getEnterprises() {
        Map<String, Object> params = new HashMap<>();
        params.put("name", searchText.getText());
        params.put("pageNum", currentPage);
        // With 20 rows per page, page 3 covers rows 41 to 60 of the filtered result.
        params.put("pageSize", "20");

        mHttpUtil.get("myCateringEnterprise/queryByName", params,
                new MyHttpListener(mContext, false) {
                    @Override
                    public void onRes(ResultBean resultBean) {
                        // Only requests beyond page 1 come from the footer, so only those have a
                        // load-more animation to stop.
                        if (currentPage > 1) {
                            refreshLayout.finishLoadMore();
                        }

                        if (resultBean.success) {
                            List<Enterprise> lists =
                                    JSON.parseArray(JSON.toJSONString(resultBean.data), Enterprise.class);

                            if (currentPage == 1) {
                                // Page 1 replaces the list object, so a new search drops the rows
                                // of the previous one.
                                list = lists;
                            } else {
                                list.addAll(lists);
                            }

                            // Giving the adapter the same reference means later addAll calls also
                            // change the adapter's rows.
                            adapter.data = list;
                            adapter.notifyDataSetChanged();
                            // The footer is enabled only while the page just loaded is below
                            // totalPages. For example, 1 and 2 enable it, while 2 and 2 disable it.
                            if (currentPage < resultBean.totalPages) {
                                refreshLayout.setEnableLoadMore(true);
                            } else {
                                refreshLayout.setEnableLoadMore(false);
                            }

                            // The empty label shows whenever the merged list is null or has no
                            // rows, including after a search with no matches.
                            if (list != null && list.size() >= 1) {
                                no_data_tv.setVisibility(View.GONE);
                            } else {
                                no_data_tv.setVisibility(View.VISIBLE);
                            }
                        } else if (currentPage > 1) {
                            // The refused page is asked for again by the next load-more.
                            currentPage--;
                        }
                    }
                });
    }

    /**
     * Set to visible or gone by getEnterprises, depending on whether the current list has any
     * rows.
     */
    @ViewInject(R.id.no_data_tv)
    private TextView no_data_tv;

    /**
     * Runs for both the in-page add link and the navigation bar's right button.
     */
    @Event(R.id.add_enterprise_tv)
    private void addEnterprise(View view) {
        Log.i("gj_app", "addEnterprise");
        add_layout.setVisibility(View.VISIBLE);
    }

    @Event(R.id.select_type_tv)
    private void selectType(View view){
        // With types loaded, the chosen index p is read back from the same list, and its dictname
        // becomes the label.
        if (types != null && types.size() >= 1){
            MyUtil.showDictPopList(mContext, "请选择企业类型", types, 0, new PopListListener() {
                @Override
                public void didSelect(int p) {
                    selectType = types.get(p);
                    type_tv.setText(selectType.dictname);
                }
            });
        }else {
            // Without types, the user is told to wait and a new request is sent; they must tap
            // again once it has arrived.
            showError("正在获取企业类型列表，请稍后！");
            getTypes();
        }
    }

    @Event(R.id.sure_tv)
    private void acturallyAddEnterprise(View view){
        String name = name_et.getText().toString().trim();
        // An empty or blank name shows the field's hint as the error message.
        if (StringUtils.isEmpty(name)){
            showError(name_et.getHint().toString());
            return;
        }

        if (selectType == null){
            // type_tv is only changed together with selectType, so here it still shows its
            // original text, which becomes the error.
            showError(type_tv.getText().toString());
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("enterpriseName", name);
        params.put("enterpriseType", selectType.dictcode);

        mHttpUtil.post("enterpriseInfo/food/saveSort", params,
                new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success){
                    // The new enterprise's name is read from enterpriseName, and it is returned
                    // under the same extra keys as a list pick.
                    Enterprise enterprise = JSON.parseObject(
                            JSON.toJSONString(resultBean.data), Enterprise.class);
                    Intent intent = getIntent();
                    intent.putExtra("name", enterprise.enterpriseName);
                    intent.putExtra("id", enterprise.enterpriseId);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else {
                    showError(resultBean.msg);
                }
            }
        });
    }
}
