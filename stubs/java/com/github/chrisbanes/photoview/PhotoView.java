// Stand-in for the PhotoView library (com.github.chrisbanes.photoview): an ImageView (usable from
// XML) that shows the whole photo and reports taps to an OnPhotoTapListener (pinch-zoom is left
// out).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private OnPhotoTapListener photoTapListener;
    private float lastX = -1;
    private float lastY = -1;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        setClickable(true);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (photoTapListener != null) {
            // A click without a touch (e.g. from the keyboard) counts as a tap in the middle.
            float x = lastX >= 0 && getWidth() > 0 ? lastX / getWidth() : 0.5f;
            float y = lastY >= 0 && getHeight() > 0 ? lastY / getHeight() : 0.5f;
            lastX = -1;
            lastY = -1;
            photoTapListener.onPhotoTap(this, x, y);
            handled = true;
        }
        return handled;
    }
}
