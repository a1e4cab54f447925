/*
 * Public-field holder pairing a permit file name with an enterprise id and name and a begin date.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.home.entity;

public class SearchXzxkModel {
    public int id;

    public int enterpriseId;

    public String permitFileName;

    public String enterpriseName;

    public String beginDate;

    public String beginDateStr;
}
