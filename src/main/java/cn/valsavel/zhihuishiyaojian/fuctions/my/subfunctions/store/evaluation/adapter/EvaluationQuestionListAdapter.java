/*
 * Shows each EvaluationQuestionModel as one row: the question text prefixed with its number, then
 * the three options lettered A, B and C. For example, titleNo 2 with content X gives "2. X". The
 * answer list is not shown.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.adapter;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.model.EvaluationQuestionModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class EvaluationQuestionListAdapter extends BaseQuickAdapter<EvaluationQuestionModel, BaseViewHolder> {
    public EvaluationQuestionListAdapter(int layoutResId, List<EvaluationQuestionModel> data) {
        super(layoutResId, data);
    }

    /**
     * View ids for the three option rows, where index 0 to 2 stands for options A to C.
     */
    private int[]answerTvIds={R.id.answer_tv0,R.id.answer_tv1,R.id.answer_tv2};

    @Override
    protected void convert(BaseViewHolder helper, EvaluationQuestionModel item) {
        helper.setText(R.id.question_tv,item.titleNo+". "+item.titleContent);
        helper.setText(answerTvIds[0],"A."+item.optionA)
                .setText(answerTvIds[1],"B."+item.optionB)
                .setText(answerTvIds[2],"C."+item.optionC);
    }
}
