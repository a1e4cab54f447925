/*
 * Data for one question: its number, text, three options, and the letters of its correct answers.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.model;

import java.util.List;

public class EvaluationQuestionModel {
    public String titleContent;
    public int titleNo;
    public String optionA;
    public String optionB;
    public String optionC;
    public List<String> answerList;
}
