/*
 * Holds one guide person: the user id sent on assignment and the display name.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model;

public class GuidePersonModel {

    public String userId;
    public String custName;
}
