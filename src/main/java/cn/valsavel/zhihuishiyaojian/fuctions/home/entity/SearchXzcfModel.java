/*
 * Public-field holder pairing a sanction file name with an enterprise id and name and a decision
 * date held in two fields.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.home.entity;

public class SearchXzcfModel {
    public int id;

    public int enterpriseId;

    public String sanctionFileName;

    public String enterpriseName;

    public String decisionDate;

    public String decisionDateStr;
}
