/*
 * Abstract base for popup windows built from one inflated layout. The constructor inflates the
 * layout, calls the subclass hooks initView and initEvent, then wraps the view in a focusable
 * PopupWindow and applies initWindow. The show methods and dissmiss all delegate to that
 * PopupWindow.
 */
package cn.valsavel.zhihuishiyaojian.utils.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 功能描述:
 * 使用说明: 一般是作为基类，定义CommonPopupWindow时用下面的方式
 * <code>
 * CommonPopupWindow(context){
 * super(context, R.layout.pop_bottom_action_menu, ActionBar.LayoutParams.MATCH_PARENT, ActionBar
 * .LayoutParams.WRAP_CONTENT);
 * }
 * </code>
 * <p>
 * initWindow()中的设置，记得在继承重写此方法的时候，调用super.initWindow()
 */
public abstract class CommonPopupWindow {

    protected View contentView;
    protected PopupWindow mInstance;
    protected Context context;

    /**
     * @param context       context
     * @param layoutId      layoutId
     * @param width         width
     * @param height        height
     */
    public CommonPopupWindow(Context context, int layoutId, int width, int height) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(layoutId, null, false);

        // initView and initEvent run inside this constructor, before mInstance exists and before
        // subclass field initializers run. They may use contentView, but not the popup window or
        // the subclass's own fields.
        initView();
        initEvent();

        mInstance = new PopupWindow(contentView, width, height, true);
        initWindow();
    }

    public View getContentView() {
        return contentView;
    }

    public PopupWindow getPopupWindow() {
        return mInstance;
    }

    protected abstract void initView();

    protected abstract void initEvent();

    protected void initWindow() {
        // A non-null background is set so that, together with setOutsideTouchable, a touch outside
        // can close the popup.
        mInstance.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mInstance.setOutsideTouchable(true);
        mInstance.setTouchable(true);
    }

    public void showBashOfAnchor(View anchor, LayoutGravity gravity, int xOffset, int yOffset) {
        // The gravity offset is added to the caller's offset: a gravity offset of {10, -20} with
        // xOffset 5 and yOffset 0 shows the popup at 15, -20 relative to the anchor.
        int[] offset = gravity.getOffset(anchor, mInstance);
        mInstance.showAsDropDown(anchor, offset[0] + xOffset, offset[1] + yOffset);
    }

    public void dissmiss() {
        mInstance.dismiss();
    }

    public void showAsDropDown(View anchor, int xOff, int yOff) {
        mInstance.showAsDropDown(anchor, xOff, yOff);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        mInstance.showAtLocation(parent, gravity, x, y);
    }
}
