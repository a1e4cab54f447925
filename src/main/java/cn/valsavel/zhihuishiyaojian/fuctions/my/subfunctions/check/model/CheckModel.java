/*
 * Plain mutable holder for one inspection record; MyCheckListAdapter shows storeName,
 * checkTimeStr, checkUser and checkResult, where 1 means pass.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.check.model;

import java.util.List;

public class CheckModel {
    public String checkAddress;
    public String checkItem;
    public String checkId;
    public String cateringEnterpriseId;
    public int checkResult;
    public String checkTimeStr;
    public String checkUser;
    public String  storeName;
    public List<String> imgList;
}
