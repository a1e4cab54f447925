/*
 * Carries one guidance or check record as plain public fields: identifiers and audit stamps, the
 * check time and address, the assigned guide and guidance time and status, and a set of 0/1
 * integer flags for hygiene findings. Several values come in pairs where the Str field holds the
 * display form of the raw one, such as chkTime and chkTimeStr.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model;

import java.util.List;

public class QunYanGuideDetailModel {

    public int partId;    //
    public int chkId;
    public String modifierId;    // 修改人id
    public String modifyAt;    // 修改时间
    public String chkTime;    // 调查时间
    public String chkTimeStr;    // 调查时间
    public String chkAddress;    // 调查地址
    public String description;    // 说明
    public int isToxicHarmful;    // 0：无毒无害，1：有毒有害
    public String userId;    //
    public String creatorId;    // 创建人id
    public String createdAt;    //
    public String ids;    //
    public String custName;    // 指导人员
    public String guidanceTime;    // 指导时间
    public String guidanceTimeStr;    // 指导时间
    public String guideStatus;    //指导状态
    public String guideStatusStr;    //指导状态
    /**
     * Each flag from here through isSeparateStorage uses 1 when the listed shortcoming or risk was
     * found and 0 when it was not, so a record with no findings has all eight at 0.
     */
    public int isPollutant;    // 是否有有毒有害物质污染可能（0：否，1：是）
    public int isSanitary;    // 是否环境不够卫生（0：否，1：是）
    public int isHealth;    // 是否没有体检健康证明（0：否，1：是）
    public int isAmpleDisinfect;    // 是否没有充足的消毒设施（0：否，1：是）
    public int isCooked;    // 是否没有生熟配备（0：否，1：是）
    public int isSecuritySanitary;    // 是否没有安全卫生制度（0：否，1：是）
    public int isStorageFreezer;    // 是否没有储存或冷冻（0：否，1：是）
    public int isSeparateStorage;    // 是否没有分开储存（0：否，1：是）
    public String eatTimeStr;    // 进食时间（单位：秒）
    public List<String> imageNames;

    public String imageIds;            //检查照片id列表
}
