/*
 * Lets the user build an evaluation post and save it. A post has a name, a list of questions added
 * through a dialog, and one of four pass standards. When opened with type 1, the screen instead
 * loads an existing post and shows it read-only with its results. In that view mode, the detail
 * request fills model, and displayInfo copies it into the form, disables editing, hides the add
 * and bottom layouts and shows the result list. In create mode, questions starts empty and grows
 * through addAQuestion. submit then validates the form, maps the checked radio button to a qualify
 * code and posts everything.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.adapter.EvaluationQuestionListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.adapter.EvaluationResultListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.model.EvaluationModel;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.model.EvaluationQuestionModel;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.view.EvaluationPublishQuestionView;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.GJBaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_evaluation_publish)
public class EvaluationPublishActivity extends GJBaseActivity {

    @ViewInject(R.id.list_view)
    private RecyclerView list_view;
    @ViewInject(R.id.position_et)
    private EditText position_et;
    @ViewInject(R.id.rb0)
    private RadioButton rb0;
    @ViewInject(R.id.rb1)
    private RadioButton rb1;
    @ViewInject(R.id.rb2)
    private RadioButton rb2;
    @ViewInject(R.id.rb3)
    private RadioButton rb3;

    /**
     * Enterprise id from the caller, sent as cateringEnterpriseId when saving; 0 when the extra is
     * missing.
     */
    private int ceid;
    private EvaluationQuestionListAdapter listAdapter;
    /**
     * Starts as an empty list so submit's size check and addAQuestion's numbering work before
     * anything is added. In view mode it is replaced by the loaded post's titleList.
     */
    private List<EvaluationQuestionModel> questions = new ArrayList<>();
    @ViewInject(R.id.result_list_view)
    private RecyclerView result_list_view;
    @ViewInject(R.id.result_layout)
    private LinearLayout result_layout;
    @ViewInject(R.id.add_layout)
    private RelativeLayout add_layout;
    @ViewInject(R.id.bottom_layout)
    private RelativeLayout bottom_layout;
    EvaluationResultListAdapter resultListAdapter;
    private int type; //1-查看详情
    private String postId;
    private EvaluationModel model;
    /**
     * True only in view mode; displayInfo does nothing unless it is set.
     */
    private boolean isForDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ceid = getIntent().getIntExtra("id", 0);

        type = getIntent().getIntExtra("type", 0);
        // Only type 1 reads the post id and requests the detail; any other value, including the
        // default 0, opens an empty form. The flag is set after the request starts and is checked
        // when the response reaches displayInfo.
        if (type == 1) {
            postId = getIntent().getStringExtra("pid");
            getEvaluationDetail();
            isForDisplay = true;
        }

        listAdapter = new EvaluationQuestionListAdapter(R.layout.item_evaluation_question_list, questions);
        list_view.setLayoutManager(new LinearLayoutManager(mContext));
        list_view.setAdapter(listAdapter);
    }

    private void getEvaluationDetail() {
        Map<String, Object> params = new HashMap<>();
        params.put("postId", postId);
        mHttpUtil.get("evaluatePost/detail", params, new MyHttpListener(mContext, true) {

            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    // The response data is written back to JSON and parsed as EvaluationModel,
                    // which turns the generic data object into the typed model.
                    model = JSON.parseObject(JSON.toJSONString(resultBean.data), EvaluationModel.class);
                    displayInfo();
                } else {
                    showError(resultBean.msg);
                }
            }
        });
    }

    private void displayInfo() {
        if (isForDisplay) {
            position_et.setText(model.postName);
            position_et.setFocusableInTouchMode(false);
            position_et.setFocusable(false);

            // questions now refers to the server's list, so the field and the displayed list are
            // the same object.
            questions = model.titleList;
            listAdapter.setNewData(questions);
            listAdapter.notifyDataSetChanged();

            add_layout.setVisibility(View.GONE);

            // Unknown qualify codes fall back to the first option
            String[] qualifyCodes = {"37_000001", "37_000002", "37_000003", "37_000004"};
            // For example, a qualify of "37_000003" matches at position 2, so rb2 is checked
            // below. The codes are in the same order as the radio buttons.
            int index = 0;
            for (int i = 0; i < qualifyCodes.length; i++) {
                if (qualifyCodes[i].equals(model.qualify)) {
                    index = i;
                    break;
                }
            }
            RadioButton[] rbs = {rb0, rb1, rb2, rb3};
            rbs[index].setChecked(true);
            // All four buttons are disabled so the loaded standard cannot be changed.
            for (int j = 0; j < rbs.length; j++) {
                rbs[j].setEnabled(false);
            }

            bottom_layout.setVisibility(View.GONE);
            result_layout.setVisibility(View.VISIBLE);
            // The results adapter is built only here, once the model exists, from the post's
            // evaluateResult.
            resultListAdapter = new EvaluationResultListAdapter(R.layout.item_evaluation_result_list, model.evaluateResult);
            result_list_view.setLayoutManager(new LinearLayoutManager(mContext));
            result_list_view.setAdapter(resultListAdapter);
            resultListAdapter.notifyDataSetChanged();
        }
    }

    @Event(R.id.submit_button)
    private void submit(View view) {
        String postName = position_et.getText().toString().trim();

        // The checks run in order and stop at the first failure: an empty name (the field's hint
        // text is shown as the message), then no questions, then no standard chosen.
        if (StringUtils.isEmpty(postName)) {
            showError(position_et.getHint().toString());
            return;
        }

        if (questions.size() < 1) {
            showError("请添加测评题目");
            return;
        }

        if (!rb0.isChecked() && !rb1.isChecked() && !rb2.isChecked() && !rb3.isChecked()) {
            showError("请选择合格标准");
            return;
        }

        // Maps the checked button to its code in the same order displayInfo uses, from rb0 to the
        // first code through rb3 to the fourth. The check above guarantees one branch is taken.
        String qualify = "";
        if (rb0.isChecked()) {
            qualify = "37_000001";
        } else if (rb1.isChecked()) {
            qualify = "37_000002";
        } else if (rb2.isChecked()) {
            qualify = "37_000003";
        } else if (rb3.isChecked()) {
            qualify = "37_000004";
        }

        List<Map<String, Object>> maps = new ArrayList<>();
        // Each question becomes a map through fastjson, so titleList is sent as a list of JSON
        // objects rather than model instances.
        for (EvaluationQuestionModel aModel : questions) {
            Map<String, Object> params = (Map<String, Object>) JSON.toJSON(aModel);
            maps.add(params);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("cateringEnterpriseId", ceid);
        params.put("postName", postName);
        params.put("qualify", qualify);
        params.put("titleList", maps);

        mHttpUtil.post("evaluatePost/save", params, new MyHttpListener(mContext, true) {

            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    showSuccess("添加成功");
                    // Leaves the screen only after a successful save; on failure the form stays
                    // filled so the user can try again.
                    back();
                } else {
                    showError(resultBean.msg);
                }
            }
        });
    }

    @Event(R.id.addAQuestion)
    private void addAQuestion(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        EvaluationPublishQuestionView dialog_view = new EvaluationPublishQuestionView(mContext);
        // The dialog view calls this with the finished question, which is appended to questions
        // and shown again.
        dialog_view.setFinishListener(model -> {
            questions.add(model);
            listAdapter.setNewData(questions);
            listAdapter.notifyDataSetChanged();
        });

        // The new question is numbered one past the current count, e.g. 3 when two questions
        // exist.
        dialog_view.setNumber(questions.size() + 1);

        builder.setView(dialog_view).create();
        // The dialog view is given the dialog that is now showing.
        dialog_view.setPopDialog(builder.show());
    }
}
