package cn.valsavel.zhihuishiyaojian.utils.dialog.listener;

/**
 * Receives the zero-based list position marked when OK is pressed.
 */
public interface PopListListener {
    /**
     * 点击了对话框
     *
     * @param index 点击的序号
     */
    void didSelect(int index);

}
