/*
 * Groups a list of food source entries under one type value and its display string.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model;

import java.util.List;

public class QunYanFoodModel {

    public String usernamw;    // 类型（添加/原料/食品/食用方法/凉菜）
    public String usernamwStr; // 类型（添加/原料/食品/食用方法/凉菜）
    public List<QunYanSourceModel> sourceList;


}
