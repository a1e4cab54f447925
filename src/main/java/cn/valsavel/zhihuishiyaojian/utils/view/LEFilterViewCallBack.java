/*
 * Gets search text with a null filter, or null text with joined filter codes.
 */
package cn.valsavel.zhihuishiyaojian.utils.view;

public interface LEFilterViewCallBack {
    void doAction(String data, String filter);
}
