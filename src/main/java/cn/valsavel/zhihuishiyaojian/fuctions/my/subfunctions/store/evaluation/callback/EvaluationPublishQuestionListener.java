/*
 * Callback that receives a new exam question once the publishing form has built it.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.callback;

import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.model.EvaluationQuestionModel;

/**
 * 发布考试题的回调
 */
public interface EvaluationPublishQuestionListener {
    void didAddQuestion(EvaluationQuestionModel questionModel);
}
