/*
 * List row with title, subtitle, function id, badge number and empty-state type.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.model;

public class MyHomeListModel {
    public String title;
    public String subtitle;
    public int functionId;
    public int badge;
    public int emptyType;  // 1：显示 查字典  2：显示 申请加入

}
