/*
 * GridView that measures to the full height of all its rows instead of a bounded, scrolling
 * height.
 */
package cn.valsavel.zhihuishiyaojian.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView{
    public MyGridView(Context context) {
        super(context);
    }
    public MyGridView(Context context,AttributeSet attrs)
    {
        super(context,attrs);
    }
    public MyGridView(Context context,AttributeSet attrs,int defStyle)
    {
        super(context,attrs,defStyle);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度按内容完全展开
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        // MeasureSpec keeps its mode in the top two bits, so MAX_VALUE shifted right by two is the
        // largest size that fits under AT_MOST.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
