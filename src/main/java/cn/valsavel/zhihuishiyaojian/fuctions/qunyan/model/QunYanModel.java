package cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model;

import java.util.List;

/**
 * Gathering record. Paired fields such as status and statusStr describe the same item, per their
 * comments.
 */
public class QunYanModel {

    public int partId;    // int not null auto_increment
    /**
     * Only 1 (check) and 0 (survey) are defined.
     */
    public int type;    // 1：检查，0：调查
    public String status;    //检查记录状态
    public String statusStr;    //检查记录状态
    public String disinfectMethod;    //消毒方法
    public String disinfectMethodStr;    //消毒方法
    public String undertakeType;    //承办方类型
    public String undertakeTypeStr;    //承办方类型
    public String organizerName;    // 组织者名称
    public String organizerPhone;    // 组织者电话
    public String undertakeName;    // 承办方名称
    public String undertakePhone;    // 承办方电话
    public String eatType;    // gj_cm_dict
    public String eatTypeStr ;
    public String sourceWater;    //饮用水来源
    public String sourceWaterStr;    //饮用水来源
    public int eatNum;    // 就餐人数
    public String description;    // 说明
    public List<ImageModel> menuList;//菜单图片列表
    public List<QunYanFoodModel> foodResourceList;//切配分餐食品来源列表
    /**
     * Codes 0 to 5 name the measures listed in this comment.
     */
    public int isToxicHarmful;    // 0：控制有毒有害物质，1：打扫杀虫，2：消毒灭菌，3：生熟工器具及食品防止网罩和冷藏，\n4：食品留样，5：工作人员定期检查身体和培训\n
    public String chkTime;    // 调查时间
    public String chkTimeStr;    // 调查时间
    public String provinceCode;
    public String areaCode;
    public String countyCode;
    public String countyCodeStr;
    public String streetCode;
    public String streetCodeStr;
    public String address;    // 调查地址
    public String ids;    //
    public String creatorId;    // 创建人id
    public String modifierId;    // 修改人id
    public String createdAt;    //
    public String modifyAt;    // 修改时间
    public String custName;    // 指导人员
    /**
     * eatTime and eatTimeStr are in seconds, per their comments.
     */
    public String eatTime;    // 进食时间（单位：秒）
    public String eatTimeStr;    // 进食时间（单位：秒）
    public String guideStatus;    //指导状态
    public String guideStatusStr;    //指导状态
    public String menuImgList;            //
}
