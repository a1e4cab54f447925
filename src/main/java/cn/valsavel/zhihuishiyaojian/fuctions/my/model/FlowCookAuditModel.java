/*
 * Review record for a cook registration: contact and identity details, head and licence images,
 * application time, region codes and review opinion.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.model;

/**
 * 流动厨师注册审核 model
 */

public class FlowCookAuditModel {

    public String cookId;
    public String ids;
    public String status;
    public String statusStr;
    public String custName;

    public String phone;
    public String qq;
    public String email;  // 邮箱

    public String nickName; // 昵称
    public String idNumber; // 身份证号码
    public int headPortrait; // 1 没有图片
    public String headPortraitName; // 头像

    /**
     * Like headPortrait, each licence image is an int paired with a Name string.
     */
    public int licenceImg01;
    public String licenceImg01Name;  // 证件（正面）
    public int licenceImg02;
    public String licenceImg02Name; // 证件（反面）

    public String applyTime; // 申请时间
    public String applyTimeStr; // 申请时间
    public String userId;  // 审核的用户

    public String countyCode;
    public String countyCodeStr;
    public String streetCode;
    public String streetCodeStr;

    public String chkOpinion; // 审核意见

}
