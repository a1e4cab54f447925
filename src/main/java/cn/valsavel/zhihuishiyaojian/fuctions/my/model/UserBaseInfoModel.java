/*
 * User profile record with identity, contacts, document images, account type and state, region
 * codes, job details, audit fields and password fields; every field is public and it does not
 * implement Serializable.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.model;

public class UserBaseInfoModel {

    public int pid;
    public String ids;
    public String custNum;
    public String custName;
    public String nickName;
    public String phone;
    public String email;
    public String idNumber; // 身份证号
    public String headPortrait;
    public String headPortraitName;
    public String licenceImg01; // 证件（正面）
    public String licenceImg02;
    public String userType;  // 1:流动厨师  2：市民
    /**
     * isAuth is an int while its time, authTime, is a String.
     */
    public int isAuth;
    public String authTime;
    public String qq;
    public String wechat;

    public String source;
    public String orgId;
    public String state; // 是否可用
    public String reportObject; // 上报对象 1：只报账号  2：报手机号和email

    /**
     * Region runs province, city, county, street; only county and street have Str partners.
     */
    public String provinceCode;
    public String cityCode;
    public String countyCode;  // 所属区县
    public String countyCodeStr;
    public String streetCode;  // 所属街道
    public String streetCodeStr;
    public String workDate;
    public String jobPosition;  // 职位
    public String jobDate;

    public String address; // 详细地址

    public String creatorId; // 创建人标识
    public String createdAt;  // 创建时间
    public String modifierId;  // 修改人标识
    public String modifyAt; // 修改时间
    public String birthday;
    public String sex;

    /**
     * Both the password and its repeat are held on the same record.
     */
    public String password;  // 密码
    public String repassword;
    public String remark;


}
