/*
 * Pairs a title string with an integer index, both set by the only constructor.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model;

public class QYHomeFunctionModel {

    public String title;
    public int index;

    public QYHomeFunctionModel(String title,int index) {
        this.title = title;
        this.index = index;
    }
}
