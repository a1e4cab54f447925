/*
 * Holds a dictionary entry's name and code, settable through the two-argument constructor or
 * directly.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model;

public class DictEntity {

    public String dictname;
    public String dictcode;


    public DictEntity(){

    }

    public DictEntity(String dictname,String dictcode){
        this.dictname=dictname;
        this.dictcode=dictcode;
    }
}
