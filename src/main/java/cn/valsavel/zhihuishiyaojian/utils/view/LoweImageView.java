/*
 * Image view whose height follows its width through the ratio attribute, taken as width divided by
 * height.
 */
package cn.valsavel.zhihuishiyaojian.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import cn.valsavel.zhihuishiyaojian.R;

/**
 * 自带高度比例的图片组件
 * 当图片高度未知时，通过该控件设置图片宽度和显示高度的比例（宽度 / 高度）
 * 如果要使用该组件，需要注意，该组件宽或高想要什么样子，还需要配合layout的layout_width和layout_height定义
 */
public class LoweImageView extends AppCompatImageView {

    private float mRatio;

    public LoweImageView(Context context) {
        // Both shorter constructors chain to the three-argument one, so init always runs; null
        // attrs yield the default ratio of 0.
        this(context,null);

    }

    public LoweImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



    public LoweImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoweImageView);
        mRatio = ta.getFloat(R.styleable.LoweImageView_ratio, 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Only an exact width with a positive ratio fixes the height; otherwise normal measurement
        // applies. The +0.5 rounds to the nearest pixel: a width of 300 with ratio 1.5 gives
        // 200.5, cast to 200, and a width of 100 with ratio 3 gives 33.83, cast to 33.
        if (modeWidth == MeasureSpec.EXACTLY && mRatio > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (sizeWidth / mRatio + 0.5f),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
