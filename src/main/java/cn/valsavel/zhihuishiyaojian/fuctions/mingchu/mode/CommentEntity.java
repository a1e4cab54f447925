/*
 * Holds one comment's time text, content, rating and enterprise id.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode;

public class CommentEntity {

    public String evaluateTimeStr;
    public String evaluateContent;
    public float evaluateLevel;

    public String enterpriseId;
}
