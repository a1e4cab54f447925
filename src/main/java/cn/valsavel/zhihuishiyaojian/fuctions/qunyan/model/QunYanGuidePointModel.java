/*
 * Holds one checklist item's name and key, with isYes set to 0 or 1.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model;

public class QunYanGuidePointModel {

    public String name;
    public String key;
    public int isYes;               //0：无，1：有
}
