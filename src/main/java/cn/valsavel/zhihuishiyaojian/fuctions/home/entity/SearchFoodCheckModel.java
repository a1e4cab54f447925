/*
 * Public-field holder for food and marked product names, check result text, pass flag and record
 * id.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.home.entity;

public class SearchFoodCheckModel {
    public String foodName;

    public String markedProductName;

    public String checkResult;

    public int isPass;

    public int recordId;
}
