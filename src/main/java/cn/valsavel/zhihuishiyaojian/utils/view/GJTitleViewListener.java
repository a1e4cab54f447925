package cn.valsavel.zhihuishiyaojian.utils.view;

/**
 * 自定义title的点击回调接口
 */
public interface GJTitleViewListener {
    //左侧点击
    void leftAction();
    //右侧点击
    void rightAction();
}
