/*
 * Records a food source name with an integer code for its status.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model;

public class QunYanSourceModel {

    public String source;
    public int sourceStatus;    // 0：经营备案，1：健康证明，2：感官合格，3：温度合格，4：无霉变\n

}
