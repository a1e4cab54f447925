/*
 * Turns bit flags for horizontal and vertical placement into the x/y offsets for showing a
 * PopupWindow against an anchor. getOffset measures the popup's content if it has not been
 * measured yet. It prefers a size set explicitly on the window over the measured one.
 */
package cn.valsavel.zhihuishiyaojian.utils.dialog;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Where a popup sits against its anchor: a horizontal and a vertical choice combined. getOffset
 * gives the x/y offsets for PopupWindow.showAsDropDown (which measures from the anchor's
 * bottom-left corner).
 */
public class LayoutGravity {
    /**
     * Each flag is its own bit, so one horizontal and one vertical choice combine with |.
     * ALIGN_LEFT and TO_BOTTOM leave an offset at 0, which is the default position: left edges
     * matched, just below the anchor.
     */
    public static final int ALIGN_LEFT = 0x1;
    public static final int ALIGN_ABOVE = 0x2;
    public static final int ALIGN_RIGHT = 0x4;
    public static final int ALIGN_BOTTOM = 0x8;
    public static final int TO_LEFT = 0x10;
    public static final int TO_ABOVE = 0x20;
    public static final int TO_RIGHT = 0x40;
    public static final int TO_BOTTOM = 0x80;
    public static final int CENTER_HORI = 0x100;
    public static final int CENTER_VERT = 0x200;

    private int layoutGravity;

    public LayoutGravity(int gravity) {
        layoutGravity = gravity;
    }

    public int getLayoutGravity() {
        return layoutGravity;
    }

    public void setLayoutGravity(int gravity) {
        layoutGravity = gravity;
    }

    public int[] getOffset(View anchor, PopupWindow window) {
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();
        View content = window.getContentView();
        // Content that has never been shown measures 0 wide, so it is measured unconstrained to
        // get its natural size.
        if (content.getMeasuredWidth() == 0) {
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        // Only a positive explicit size is used. MATCH_PARENT and WRAP_CONTENT are negative, so
        // they fall back to the measured size.
        int winWidth = window.getWidth() > 0 ? window.getWidth() : content.getMeasuredWidth();
        int winHeight = window.getHeight() > 0 ? window.getHeight() : content.getMeasuredHeight();

        int x = 0;
        int y = 0;
        // Later checks overwrite earlier ones, so CENTER_HORI wins if several horizontal flags are
        // set. For an anchor 200 wide and a window 120 wide: ALIGN_RIGHT gives 80, TO_LEFT -120,
        // TO_RIGHT 200, CENTER_HORI 40.
        if ((layoutGravity & ALIGN_RIGHT) != 0) x = anchorWidth - winWidth;
        if ((layoutGravity & TO_LEFT) != 0) x = -winWidth;
        if ((layoutGravity & TO_RIGHT) != 0) x = anchorWidth;
        if ((layoutGravity & CENTER_HORI) != 0) x = (anchorWidth - winWidth) / 2;

        // y is measured from the anchor's bottom. For an anchor 50 high and a window 100 high:
        // ALIGN_ABOVE gives -50, ALIGN_BOTTOM -100, TO_ABOVE -150, and CENTER_VERT -75, which
        // centres both on the same line.
        if ((layoutGravity & ALIGN_ABOVE) != 0) y = -anchorHeight;
        if ((layoutGravity & ALIGN_BOTTOM) != 0) y = -winHeight;
        if ((layoutGravity & TO_ABOVE) != 0) y = -anchorHeight - winHeight;
        if ((layoutGravity & CENTER_VERT) != 0) y = -(anchorHeight + winHeight) / 2;
        return new int[]{x, y};
    }
}
