/*
 * Approval-list entry for a catering business: contacts, review status and application time, each
 * with a Str string partner.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.model;

/**
 * 餐饮单位审批
 */

public class EateryApproval {
    public int cateringEnterpriseId;
    public String cateringEnterpriseName;
    public String address;
    public String telphone;
    public String contacts;
    public String storeName;

    public String chkStatus;
    public String chkStatusStr;
    public String applyTime;
    public String applyTimeStr;
}
