/*
 * Plain data holder for one evaluation post, with its question list and its list of exam results;
 * fields are public and carry no logic.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.model;

import java.util.List;

public class EvaluationModel {
    public String postId;
    public String postName;
    public String createdAtStr;
    public String cateringEnterpriseId;
    public String userId;
    public int evaluateStatus;
    public String qualify;
    public String qualifyStr;
    public int titleNum;
    public List<EvaluationQuestionModel> titleList;
    public List<EvaluationResultModel> evaluateResult;//考试结果列表
}
