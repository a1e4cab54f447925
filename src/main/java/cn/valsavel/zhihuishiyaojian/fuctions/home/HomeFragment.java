/*
 * Shows a card banner above a paged news list whose article category is picked with a five-button
 * segment control. Segment changes and pull-to-refresh reset the inherited currentPage to 1, and
 * load-more increments it; all three then call getNewsList, which sends the selected type and page
 * number to the server. The reply replaces or extends newsList and enables load-more only while
 * pages remain. The banner is fetched once the view exists and fetched again when the fragment is
 * shown while no banner list has arrived.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.valsavel.mysegment.MySegmentListener;
import cn.valsavel.mysegment.MySegmentView;
import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.home.adapter.HomeNewsListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.home.entity.NewsEntity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseFragment;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;
import cn.valsavel.zhihuishiyaojian.utils.view.MyImageLoader;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuezj.cardbanner.CardBanner;
import com.xuezj.cardbanner.ImageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.list_lv)
    ListView listLv;

    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refreshLayout; //刷新框架

    @ViewInject(R.id.banner)
    CardBanner cardBanner;

    @ViewInject(R.id.segment)
    MySegmentView segmentView;  //类型切换

    private HomeNewsListAdapter newsListAdapter;

    private List<String> bannerList; //banner信息
    private List<NewsEntity> newsList; //新闻信息

    /**
     * Parallel to the segment titles: the selected segment index picks the server type, so index 2
     * ("明厨亮灶") sends type 5. Both lists must keep the same order and length.
     */
    private List<Integer> types; //type类型值

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // xUtils inflates the @ContentView layout and fills the @ViewInject fields, so they are
        // usable only after this returns.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setActivityTitle("食安泸州");
        setRightBarButtonImage(R.mipmap.search1);
        setLeftBarButtonImage(R.mipmap.sm2);
        setTitleBackground(R.color.colorWhite);

        // Built before the segment listener and autoRefresh below, because both reach getNewsList,
        // which reads this list.
        types = new ArrayList<>();
        types.add(1);
        types.add(2);
        types.add(5);
        types.add(3);
        types.add(4);

        //新闻列表
        newsListAdapter = new HomeNewsListAdapter(getActivity());
        listLv.setAdapter(newsListAdapter);
        listLv.setOnItemClickListener(this);

        //分段显示
        List<String> titles = new ArrayList<>();
        titles.add("新闻动态");
        titles.add("双公示");
        titles.add("明厨亮灶");
        titles.add("科普宣传");
        titles.add("政策法规");

        segmentView.addButtonWithTitles(titles);
        segmentView.setSelectedIndex(0); //选中默认

        segmentView.setOnSegmentChangedListener(new MySegmentListener() {
            @Override
            public void onSegmentChanged(int selectedIndex) {
                currentPage = 1;
                getNewsList();
            }
        });

        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                currentPage = 1;
                getNewsList();
            }
        });

        // Kept off until the first reply reports more than one page.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                currentPage++;
                getNewsList();
            }
        });

        // Fires the onRefresh listener above, so the first page is loaded without a user pull.
        refreshLayout.autoRefresh();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before onActivityCreated, so the banner request is already sent while the list is
        // still being set up.
        getBanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows on return, so local changes such as the clicktimes increment in onItemClick
        // show up. The adapter is created in onActivityCreated, which runs earlier.
        newsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A null list means no successful banner reply has arrived yet, so showing the fragment
        // again retries the fetch.
        if (!hidden && bannerList==null) {
            getBanner();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        NewsEntity ne = newsList.get(position);
        intent.putExtra("news", ne);
        // Passes the server type of the current segment, not the segment index.
        intent.putExtra("type", types.get(segmentView.getSelectedIndex()));
        startActivity(intent);

        // Only the local entity changes; the count updates on screen after onResume redraws the
        // list.
        ne.clicktimes++;
    }

    //获取banner信息
    private void getBanner() {
        mHttpUtil.get("/homepage/bannerList", null, new MyHttpListener(getActivity()) {
            @Override
            public void onRes(ResultBean rb) {
                if (rb.success) {
                    // The response data is cast directly to a list of image path strings, which
                    // MyUtil turns into full URLs when displayed.
                    bannerList = (List<String>) rb.data;
                    displayBanner();
                }
            }
        });
    }

    //显示banner
    private void displayBanner() {
        // An empty list leaves the banner untouched.
        if (bannerList.size() > 0) {

            List<ImageData> list = new ArrayList<>();

            //添加图片url
            for (String s : bannerList) {
                ImageData data = new ImageData();
                data.setImage(MyUtil.getImageUrlString(s));
                list.add(data);
            }

            // The banner advances every 5000 ms.
            cardBanner.setDelayTime(5000);
            cardBanner.setDatas(list)
                    .setCardImageLoader(new MyImageLoader())
                    .setPlay(true).start();

            cardBanner.setOnItemClickListener(new CardBanner.OnItemClickListener() {
                @Override
                public void onItem(int position) {

                }
            });
        }
    }

    //获取新闻列表
    private void getNewsList() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", types.get(segmentView.getSelectedIndex()));
        map.put("pageNum", currentPage);
        // Pages hold 20 items; pageNum is 1-based, matching the reset to 1.
        map.put("pageSize", 20);
        mHttpUtil.get("/homepage/articleList", map, new MyHttpListener(getActivity(), false) {
            @Override
            public void onRes(ResultBean rb) {
                if (rb.success) {

                    // Only a page-1 request started by pull-to-refresh ends the refresh header.
                    // Later pages end the load-more footer, and so does a page-1 reload after a
                    // segment change, because its state is not Refreshing.
                    if (currentPage == 1 && refreshLayout.getState() == RefreshState.Refreshing) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }

                    // The data is written back to JSON text and parsed again so each item becomes
                    // a typed NewsEntity.
                    List<NewsEntity> resultList = JSON.parseArray(JSON.toJSONString(rb.data), NewsEntity.class);

                    // Page 1 replaces the list, which clears the previous category after a segment
                    // switch, while later pages append to it.
                    if (currentPage == 1) {
                        newsList = resultList;
                    } else {
                        newsList.addAll(resultList);
                    }

                    newsListAdapter.mList = newsList;
                    newsListAdapter.notifyDataSetChanged();

                    //加载更多
                    if (rb.totalPages > currentPage) {
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnableLoadMore(false);
                    }

                } else {
                    // An unsuccessful answer ends the spinner, and a failed later page is asked
                    // for again on the next load-more.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    if (currentPage > 1) {
                        currentPage--;
                    }
                }
            }
        });
    }

    @Override
    public void rightBarButtonClicked() {
        // The right bar button, given the search icon, opens the search screen.
        startActivity(new Intent(getActivity(), HomeSearchActivity.class));
    }

    @Override
    public void back(View v) {
        super.back(v);
        // After the base handling, a broadcast with action "qunyan" and extra type "scan" is sent
        // from the hosting activity.
        Intent intent = new Intent("qunyan");
        intent.putExtra("type", "scan");
        getActivity().sendBroadcast(intent);
    }
}
