/*
 * Shows enterprise details as five tabs above one list. The segment's listener copies the picked
 * tab index into the adapter's type field and redraws the list, and only the fifth tab (index 4)
 * also shows the comment publishing layout. The adapter gets a one-element list, and the search
 * callbacks and the sue and comment click handlers only write log lines.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.scan;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cn.valsavel.mysegment.MySegmentListener;
import cn.valsavel.mysegment.MySegmentView;
import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.scan.adapter.EnterpriseDetailListAdapter;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.GJBaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.view.LESearchView;
import cn.valsavel.zhihuishiyaojian.utils.view.LESearchViewCallBack;
import cn.valsavel.zhihuishiyaojian.utils.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_scan_result_enterprise)
public class ScanResultEnterpriseActivity extends GJBaseActivity {

    @ViewInject(R.id.segment)
    private MySegmentView segmentView;

    @ViewInject(R.id.list_lv)
    private MyListView listLv;

    @ViewInject(R.id.search_view)
    private LESearchView search_view;

    @ViewInject(R.id.publish_comment_layout)
    private LinearLayout publishCommentLayout;

    private EnterpriseDetailListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<String> titles = new ArrayList<>();
        titles.add("工商信息");
        titles.add("行政许可");
        titles.add("行政处罚");
        titles.add("监督执法");
        titles.add("企业评价");
        // The titles are added in this order, so tab index 0 is the first title and index 4 is the
        // last one.
        segmentView.addButtonWithTitles(titles);
        segmentView.setSelectedIndex(0);
        // The listener reads listAdapter, which is created only after this point.
        segmentView.setOnSegmentChangedListener(new MySegmentListener() {
            @Override
            public void onSegmentChanged(int index) {
                listAdapter.type = index;
                listAdapter.notifyDataSetChanged();
                // Index 4 is the fifth title, the only tab that shows the comment layout; any
                // other tab hides it with GONE.
                if (index == 4) {
                    publishCommentLayout.setVisibility(View.VISIBLE);
                } else {
                    publishCommentLayout.setVisibility(View.GONE);
                }
            }
        });

        listAdapter = new EnterpriseDetailListAdapter(mContext);
        // Sets the starting type to 0 directly, matching the segment's initial selection of index
        // 0.
        listAdapter.type = 0;
        listLv.setAdapter(listAdapter);

        // The list holds a single element, so the adapter has one entry to show for every tab.
        List<Integer> list = new ArrayList<>();
        list.add(1);
        listAdapter.mList = list;
        listAdapter.notifyDataSetChanged();


        search_view.setSearchCallBack(new LESearchViewCallBack() {
            @Override
            public void searchAciton(String text) {
                Log.i("gj_app", "text = " + text);
            }

            @Override
            public void searchFocusChanged(boolean hasFocus) {
                Log.i("gj_app", "hasFocus = " + hasFocus);
            }
        });

    }

    /**
     * xUtils binds this to clicks on the view with id sue; it only logs.
     */
    @Event(R.id.sue)
    private void sue(View view) {
        Log.i("sue", "sue");
    }

    /**
     * xUtils binds this to clicks on the view with id comment; it only logs.
     */
    @Event(R.id.comment)
    private void comment(View view) {
        Log.i("comment", "comment");
    }
}
