/*
 * A GridView that draws its cells and then paints a centred placeholder text over them when it has
 * no adapter or no more than a minimum number of items. The text and the threshold come from XML
 * attributes read once in the constructor. onMeasure keeps the available width and height in
 * fields, and onDraw uses them to place the text.
 */
package cn.valsavel.zhihuishiyaojian.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

/**
 * 可显示无数据的gridview
 */
public class GJNoDataGridView extends GridView {
    private Paint mPaint;
    private int height = 0;
    private int width = 0;
    /**
     * Item count at or below which the grid counts as empty; from the minItem attribute, default
     * 0.
     */
    private int minItem;
    private String noDataString;
    private TextView emptyTV;

    public GJNoDataGridView(Context context) {
        this(context, null);
    }

    public GJNoDataGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public GJNoDataGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NoDataListView);
        // Uses the NoDataListView styleable, the same one GJNoDataListView reads, so both views
        // share the minItem and emptyText attributes.
        minItem = typedArray.getInt(R.styleable.NoDataListView_minItem, 0);
        noDataString = typedArray.getString(R.styleable.NoDataListView_emptyText);
        if (noDataString == null) {
            noDataString = "暂无数据";
        }
        emptyTV = new TextView(context);
        emptyTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        emptyTV.setText(noDataString);
        // emptyTV is only read for its width and height in onDraw; its own text and size do not
        // change how the placeholder looks.
        emptyTV.setTextSize(50);

        // mPaint draws the placeholder at 14dp, anti-aliased, with CENTER alignment so the x
        // passed to drawText is the text's horizontal middle.
        mPaint = new Paint();
        mPaint.setTextSize(MyUtil.dp2px(getContext(), 14));
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(getResources().getColor(R.color.color666666));
        typedArray.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These are the raw spec sizes, not the final measured size, so the last measure pass
        // decides where onDraw centres the text.
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); // 必须，不然没不会有什么内容显示
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Adapter adapter = getAdapter();
        // Calling super first means the placeholder is painted on top of whatever the grid drew.
        super.onDraw(canvas); // 完成gridview的绘制工作
        // With the default minItem of 0 this holds only for a missing adapter or zero items; with
        // minItem 1, a single item also shows the text.
        if (adapter == null || adapter.getCount() <= minItem) {
            // emptyTV is never added to a layout here, so its width and height stay 0 and the
            // point is the view centre; e.g. 720x1000 gives x 360 and baseline y 500.
            canvas.drawText(noDataString, width / 2 - emptyTV.getWidth() / 2, height / 2 - emptyTV.getHeight() / 2, mPaint);
        }
    }
}
