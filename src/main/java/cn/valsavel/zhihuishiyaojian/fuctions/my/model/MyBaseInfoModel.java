/*
 * One row of MyInfoListAdapter: type picks text field or picker, and key names the field sent for
 * text edits.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.model;

public class MyBaseInfoModel {
    public int type;  // 0: 一行输入  1：选择
    public String title;
    public String subtitle;
    public String key;
    public String key1, key2;
    public String area, street;

    public String countyCode;
    public String streetCode;
}
