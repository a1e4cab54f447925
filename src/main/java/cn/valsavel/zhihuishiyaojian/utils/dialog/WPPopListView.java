/*
 * Dialog body that shows a titled list of strings and lets the user pick one row. Tapping a row
 * moves the adapter's highlight. Confirm passes the highlighted position to the PopListListener
 * and dismisses the dialog given through setDialog; cancel only dismisses it.
 */
package cn.valsavel.zhihuishiyaojian.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.utils.dialog.adapter.PopListAdapter;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.PopListListener;

import com.blankj.utilcode.util.StringUtils;

import java.util.List;

public class WPPopListView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    PopListListener okListener;
    private AlertDialog popDialog;
    private TextView cancelButton, sureButton;
    private TextView titleTv;
    /**
     * Holds only the value given to setSelectIndex. Row taps change the adapter's selectPosition
     * instead, so getSelectIndex does not follow what the user taps.
     */
    private int selectIndex;

    private PopListAdapter listAdapter;
    private ListView listLv;

    public WPPopListView(Context context, String title, List<String> dataList, PopListListener okListener) {
        super(context);
        inflate(context, R.layout.view_pop_list, this);

        sureButton = findViewById(R.id.ok_tv);
        cancelButton = findViewById(R.id.cancel_tv);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        titleTv = findViewById(R.id.title_tv);
        listLv = findViewById(R.id.list_lv);

        if (!StringUtils.isEmpty(title)) titleTv.setText(title);

        this.okListener = okListener;

        listAdapter = new PopListAdapter(context);
        // The caller's list is assigned here, not copied into the adapter.
        listAdapter.mList = dataList;
        listLv.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        listLv.setOnItemClickListener(this);

    }

    public void setDialog(AlertDialog popDialog) {
        this.popDialog = popDialog;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel_tv) {
            cancel();
        } else if (id == R.id.ok_tv) {
            submit();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the highlight moves, and nothing is reported until confirm. For example, tapping
        // the third row sets selectPosition to 2 and redraws the mark there.
        listAdapter.selectPosition = position;
        listAdapter.notifyDataSetChanged();
    }

    private void submit() {
        // Reports the adapter's selectPosition. This is 0 if the user confirms without tapping a
        // row and setSelectIndex was never called.
        if (okListener != null) okListener.didSelect(listAdapter.selectPosition);
        popDialog.dismiss();
    }

    private void cancel() {
        popDialog.dismiss();
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Also moves the highlight, so the preselected row shows as marked and is what confirm reports
     * until the user taps another row.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        listAdapter.selectPosition = selectIndex;
        listAdapter.notifyDataSetChanged();
    }

}
