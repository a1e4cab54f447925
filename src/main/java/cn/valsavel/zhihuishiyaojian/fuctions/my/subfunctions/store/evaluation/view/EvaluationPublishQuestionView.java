/*
 * Form for writing one three-option exam question inside a dialog. The constructor inflates the
 * layout and wires the submit button, and the host then sets the dialog, the listener and the
 * question number. On submit the fields are validated, an EvaluationQuestionModel is built and
 * handed to the listener, and the dialog is closed.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.callback.EvaluationPublishQuestionListener;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.model.EvaluationQuestionModel;

import com.blankj.utilcode.util.StringUtils;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class EvaluationPublishQuestionView extends LinearLayout implements View.OnClickListener {
    private Context mContext;

    private EditText question_et;
    private EditText answer_eta;
    private EditText answer_etb;
    private EditText answer_etc;
    private CheckBox cba;
    private CheckBox cbb;
    private CheckBox cbc;
    private Button submit_button;

    /**
     * 弹出面板
     */
    private AlertDialog popDialog;
    /**
     * Receives the built question; when null, submit still validates and closes the dialog without
     * passing the question on.
     */
    private EvaluationPublishQuestionListener finishListener;
    //题的编号
    private int number;

    public EvaluationPublishQuestionView(Context context) {
        super(context);
        this.mContext = context;
        inflate(context, R.layout.view_publish_evaluation_question, this);
        question_et = findViewById(R.id.question_et);
        answer_eta = findViewById(R.id.answer_eta);
        answer_etb = findViewById(R.id.answer_etb);
        answer_etc = findViewById(R.id.answer_etc);
        cba = findViewById(R.id.cba);
        cbb = findViewById(R.id.cbb);
        cbc = findViewById(R.id.cbc);
        submit_button = findViewById(R.id.submit_button);
        submit_button.setOnClickListener(this);
    }

    /**
     * Optional; when set, a successful submit dismisses it after the listener has run.
     */
    public void setPopDialog(AlertDialog popDialog) {
        this.popDialog = popDialog;
    }

    public void setFinishListener(EvaluationPublishQuestionListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Becomes titleNo of the next built question; if never called it stays 0.
     */
    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit_button) {
            // Each field is trimmed before checking, so input of only spaces counts as empty and
            // stored text has no outer spaces. Checks run title, A, B, C, then the answer boxes;
            // the first failure shows one toast and stops.
            String title = question_et.getText().toString().trim();
            //题目不能为空
            if (StringUtils.isEmpty(title)) {
                showError("请输入标题");
                return;
            }

            String optionA = answer_eta.getText().toString().trim();
            //选项A不能为空
            if (StringUtils.isEmpty(optionA)) {
                showError("请输入选项A");
                return;
            }
            String optionB = answer_etb.getText().toString().trim();
            //选项B不能为空
            if (StringUtils.isEmpty(optionB)) {
                showError("请输入选项B");
                return;
            }
            String optionC = answer_etc.getText().toString().trim();
            //选项C不能为空
            if (StringUtils.isEmpty(optionC)) {
                showError("请输入选项C");
                return;
            }

            //必须至少选择一项
            if (!cba.isChecked() && !cbb.isChecked() && !cbc.isChecked()) {
                showError("请选择正确答案");
                return;
            }

            // Letters are added in A, B, C order and more than one may be set: with A and C
            // checked the list is [A, C].
            List<String> answerList = new ArrayList<>();
            if (cba.isChecked()) {
                answerList.add("A");
            }
            if (cbb.isChecked()) {
                answerList.add("B");
            }
            if (cbc.isChecked()) {
                answerList.add("C");
            }

            EvaluationQuestionModel questionModel = new EvaluationQuestionModel();
            questionModel.titleContent = title;
            questionModel.optionA = optionA;
            questionModel.optionB = optionB;
            questionModel.optionC = optionC;
            questionModel.answerList = answerList;
            questionModel.titleNo = number;

            // The listener runs before dismiss, so the question is delivered even though the
            // dialog closes right after.
            if (finishListener != null) finishListener.didAddQuestion(questionModel);
            if (popDialog != null) popDialog.dismiss();
        }
    }

    /**
     * Shows the text as a short error toast with an icon.
     */
    private void showError(String text) {
        Toasty.error(mContext, text, Toast.LENGTH_SHORT, true).show();
    }
}
