/*
 * Serializable record of one catering business: names and contacts, region codes, legal
 * representative, devices and cameras, review state, image lists, completion flags and two
 * business time ranges.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.model;

import java.io.Serializable;
import java.util.List;

public class Eatery implements Serializable {
    public int enterpriseId;
    public String cateringEnterpriseName;
    public String storeName;
    public String address;
    public String telphone;
    public String contacts;
    public String qrcodeAddress;
    public String provinceCode;
    public String areaCode;
    public String userId;
    public String deviceCode;

    public String countyCode; // 所属区县
    public String countyCodeStr; // 所属区县
    public String streetCode;
    public String streetCodeStr;
    public String legalPersonName; // 法定代表人
    public String legalPersonPhone;
    public String legalPersonIdcard;
    public String uniformCreditCode;  // 统一社会信用码


    public String deviceType;
    public String deviceTypeStr;
    /**
     * Camera entries are CameraModel objects, which are themselves Serializable, so the whole
     * record can be passed as Serializable.
     */
    public List<CameraModel> cameraList;

    public String createdAt;
    public String modifyAt;
    public String modifierId;

    public int cateringEnterpriseId;

    public String chkStatus;  // 审核状态
    public String chkStatusStr; // 审核状态说明
    public String foodSecurityGrade;  // 评级
    public String chkOpinion;
    public String summary;
    public String content;  // 明厨亮灶 是否完整

    /**
     * Each image category has its own list of strings.
     */
    public List<String> storeImgList;
    public List<String> licenceImgList;
    public List<String> healthImgList;
    public List<String> disinfectImgList;
    public List<String> rubbishImgList;
    public List<String> securityImgList;
    public List<String> permitImgList;

    public int finishStatus;

    /**
     * finishStatus4 is a String while the first three are ints, so it is read as text rather than
     * compared as a number.
     */
    public int finishStatus1; // 1 餐饮单位信息 - 营业信息
    public int finishStatus2; // 2 餐饮单位信息 - 基础设施
    public int finishStatus3; // 3 责任设置 - 责任设置
    public String finishStatus4; // 4 明厨亮灶 - 储灶比例

    /**
     * Each range is kept as a single string in the form shown, not split into start and end.
     */
    public String bizTime1;  // 12:00:00 ~ 14:00:00
    public String bizTime2; // 18:00:00 ~ 20:00:00
}
