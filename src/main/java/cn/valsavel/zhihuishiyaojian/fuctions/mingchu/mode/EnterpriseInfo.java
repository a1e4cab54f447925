/*
 * Serializable record of one enterprise, made of public fields of String, Integer, Double or
 * List<String> type. HomeListAdapter reads its name, phone, address, safetyLevel and storeImg to
 * fill a list row.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode;

import java.io.Serializable;
import java.util.List;

public class EnterpriseInfo implements Serializable {
    public String enterpriseId;
    public String industryCode;
    public String registrationAuthority;
    public String regAddress;
    public String contacts;
    /**
     * Holds a code such as 32_000001, which HomeListAdapter looks up to get a label and an icon;
     * safetyLevelStr is a separate field.
     */
    public String safetyLevel;
    public String safetyLevelStr;
    public String phone;
    public String cityCode;
    public String provinceCode;
    public String regDate;
    public String chkStatus;
    public String chkStatusStr;
    public String creatorId;
    /**
     * Passed through MyUtil.getImageUrlString before Glide loads it; a blank value shows the lost
     * placeholder.
     */
    public String storeImg;
    public String qrcodeAddress;
    public String enterpriseName;
    public String restType;
    public String restTypeStr;
    public String address;
    public List<String> permitImgList;
    public String uniformCreditCode;
    public String createdAt;
    public String applyTime;
    public String applyTimeStr;
    public List<String> storeImgList;
    public List<String> licenceImgList;
    public String modifierId;
    public String telphone;
    public String status;
    public String isWarn;
    public String modifyAt;
    public String streetCode;
    public String cateringEnterpriseName;
    public String streetCodeStr;
    public String businessTime1;
    public String businessTime2;




    public String enterpriseType;
    /**
     * A boxed Integer, so it can be null when no value is set.
     */
    public Integer isBks ;
    public String cateringEnterpriseId;
    /**
     * lat and lng are boxed Doubles and can be null.
     */
    public Double lat;
    public Double lng;
    public String storeName;
    public String content;
    public String representative;

    public String countyCodeStr;
    public String countyCode;


    public String enterpriseDetail;
    public String enterpriseSummary;
    public String largeclass;
    public String subclass;
}
