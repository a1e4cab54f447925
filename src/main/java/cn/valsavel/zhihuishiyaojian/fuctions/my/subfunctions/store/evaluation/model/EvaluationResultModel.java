/*
 * One person's exam outcome, where an evaluateResult of 1 is shown as pass.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.model;

public class EvaluationResultModel {
    public String nickName;
    public String createdAtStr;
    public int evaluateResult;
}
