/*
 * Builds the body of a dialog that assigns a guide person and a guidance date to the record
 * identified by partId. The caller sets partId and then passes the hosting AlertDialog to
 * setDialog, which loads the guide person list from the server; the fetch is skipped while partId
 * is still 0 or below, so that order matters. Tapping the person field opens a pick list built
 * from the loaded persons, and tapping the date field opens a date-only picker. The confirm button
 * checks both choices and posts them. On success the dialog is dismissed and a "qunyan_f"
 * broadcast asks its receivers to refresh.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.qunyan.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.GuidePersonModel;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.PopListListener;
import cn.valsavel.zhihuishiyaojian.utils.http.HttpUtil;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.DateUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.StringUtils;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分配指导人员View
 */
public class AssignXieGuanView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private AlertDialog popDialog;
    private TimePickerView timePickerView;
    /**
     * Shared HTTP helper used for both the person list fetch and the assignment post.
     */
    private HttpUtil mHttpUtil;

    private EditText personEt;
    private EditText timeEt;

    /**
     * Null or empty means the person field does nothing when tapped; each fetch replaces the whole
     * list.
     */
    private List<GuidePersonModel> persons;
    /**
     * Stays null until a person is picked, which is how submit detects that no guide person was
     * chosen.
     */
    private String selUserId;
    /**
     * Must be set before setDialog is called; a value of 0 or below skips the person fetch.
     */
    public int partId;

    public AssignXieGuanView(Context context) {
        super(context);
        this.mContext = context;
        inflate(context, R.layout.view_assign_xie_guan, this);
        mHttpUtil = HttpUtil.getInstance(mContext);
        sureButton = findViewById(R.id.sure_button);
        cancelButton = findViewById(R.id.cancel_button);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        personEt = findViewById(R.id.person_et);
        timeEt = findViewById(R.id.time_et);
        personEt.setOnClickListener(this);
        timeEt.setOnClickListener(this);
    }

    /**
     * The dialog stored here is the one that cancel and a successful submit dismiss.
     */
    public void setDialog(AlertDialog dialog) {
        popDialog = dialog;
        if (partId > 0) {
            getPersonList();
        }
    }

    private void getPersonList() {
        Map<String, Object> mapParam = new HashMap<>();
        mapParam.put("partId", partId);
        mHttpUtil.get("partmgrPartCheck/guidePersonList", mapParam, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean resultBean) {
                // The response data is re-serialized to JSON text so fastjson can parse it into a
                // typed GuidePersonModel list.
                if (resultBean.success) {
                    String jsonStr = JSON.toJSONString(resultBean.data);
                    persons = JSON.parseArray(jsonStr, GuidePersonModel.class);
                } else {
                    // A failed response clears persons, so a list from an earlier fetch can no
                    // longer be picked from.
                    persons = null;
                }
                // The same tip covers both a failed request and a successful one that returned no
                // persons.
                if (persons == null || persons.size() < 1) {
                    MyUtil.showTip(mContext, "未查询到指导人员，请稍后重试！");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sure_button: {      // 确认按钮
                submit();
            }
            break;
            case R.id.cancel_button: {    // 取消按钮
                popDialog.dismiss();
            }
            break;
            case R.id.person_et: {
                if (persons == null || persons.size() == 0) {
                    // Returns without any message when no persons are loaded, since the fetch
                    // already showed a tip.
                    return;
                }
                // Names are added in the same order as persons, so a picked position maps straight
                // back to the matching entry.
                List<String> names = new ArrayList<>();
                for (GuidePersonModel item : persons) {
                    names.add(item.custName);
                }
                MyUtil.showPopList(mContext, "选择指导人员", names, new PopListListener() {
                    @Override
                    public void didSelect(int position) {
                        // Index position maps straight into persons, since names was built from it in the
                        // same order.
                        selUserId = persons.get(position).userId;
                        personEt.setText(persons.get(position).custName);
                    }
                });
            }
            break;
            case R.id.time_et: {
                // 选择时间
                if (timePickerView == null) {
                    TimePickerBuilder builder = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {
                            System.out.println("time = " + date.getTime());
                            // The date becomes a yyyy-MM-dd string, which submit trims and sends
                            // as guidanceTimeStr.
                            String timeStr = DateUtil.getStringByDate(date, "yyyy-MM-dd");
                            timeEt.setText(timeStr);
                        }
                    });
                    // The flags enable year, month and day and disable hour, minute and second, so
                    // only a date is picked.
                    builder.setType(new boolean[]{true, true, true, false, false, false});
                    builder.isDialog(true);
                    timePickerView = builder.build();
                }
                timePickerView.show();
            }
            break;
        }
    }

    /**
     * Assigned in the constructor and wired to this view's onClick.
     */
    private Button sureButton;
    private Button cancelButton;

    private void submit() {
        // The person is checked before the date, so with neither chosen only the person error
        // shows.
        if (selUserId == null) {
            Toasty.error(mContext, "请选择指导人员", Toast.LENGTH_SHORT, true).show();
            return;
        }
        String timeStr = timeEt.getText().toString().trim();
        // A blank or whitespace-only date field is rejected before any request is sent.
        if (StringUtils.isBlank(timeStr)) {
            Toasty.error(mContext, "请选择指导时间", Toast.LENGTH_SHORT, true).show();
            return;
        }
        Map<String, Object> mapParam = new HashMap<>();
        mapParam.put("partId", partId);
        mapParam.put("userId", selUserId);
        mapParam.put("guidanceTimeStr", timeStr);
        // Posts partId, the picked userId, and the date string; the dialog stays open until the
        // server reports success.
        mHttpUtil.post("partmgrPartCheck/assignInstructor", mapParam, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    popDialog.dismiss();
                    Toasty.success(mContext, "分配成功", Toast.LENGTH_SHORT, true).show();
                    // 发送刷新广播
                    Intent intent = new Intent("qunyan_f");
                    intent.putExtra("type", "refreshAction");
                    mContext.sendBroadcast(intent);
                } else {
                    // On failure the dialog stays open and the server's message is shown, so the
                    // user can retry.
                    Toasty.error(mContext, resultBean.msg, Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

}
