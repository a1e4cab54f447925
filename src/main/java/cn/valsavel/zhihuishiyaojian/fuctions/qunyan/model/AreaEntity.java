package cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model;

/**
 * Area entry pairing an area code with its display name.
 */
public class AreaEntity {
    //    - areaCode String 编号
//    - areaName string 名字
    public String areaCode;

    public String areaName;
}
