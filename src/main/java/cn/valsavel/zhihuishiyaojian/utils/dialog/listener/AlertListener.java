/*
 * Callback run when a button of the alert dialog is pressed.
 */
package cn.valsavel.zhihuishiyaojian.utils.dialog.listener;

public interface AlertListener {
    /**
     * 点击了对话框
     *
     */
    void didClick();

}
