/*
 * GridView whose height grows to fit all of its rows instead of scrolling inside them.
 */
package cn.valsavel.zhihuishiyaojian.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ClassifyGridView extends GridView {
    public ClassifyGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two
        // bits store the mode; AT_MOST with that size lets the grid take the height of every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,

                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
