/*
 * A title bar inflated from gj_title_view with a left area, a title and a right area. XML
 * attributes, or Java defaults for the code-only constructor, fill the fields. initView inflates
 * and looks up the child views, and display() picks the icon or text each side shows and wires the
 * clicks. Taps on either side are passed to the GJTitleViewListener set through setmCallBack.
 */
package cn.valsavel.zhihuishiyaojian.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;

public class GJTitleView extends LinearLayout implements View.OnClickListener {


    private Context mContext;
    /**
     * Public fields are only read by display(), so changing them has no visible effect until
     * display() is called again.
     */
    public boolean showBack;
    public String leftText;
    public Drawable leftIcon;
    private String title;
    public String rightText;
    public Drawable rightIcon;

    private LinearLayout title_back_layout;
    private ImageView title_iv_left;
    private TextView title_tv_left;
    private TextView title_tv_title;
    private TextView title_tv_right;
    private ImageView title_iv_right;
    private LinearLayout title_right_layout;

    /**
     * Receives left and right taps; while it is null, taps are ignored.
     */
    private GJTitleViewListener mCallBack;

    /**
     * Without attributes initAttrs is skipped, so showBack is false and the text and icon fields
     * are null: the left side shows an empty text and the right side an empty text.
     */
    public GJTitleView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public GJTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // initAttrs must run before init, because display() reads the fields it fills.
        initAttrs(context, attrs);
        init();
    }

    public GJTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initAttrs(context, attrs);
        init();
    }

    /**
     * Needs initView to have run first, which every constructor does, since title_tv_title is set
     * directly.
     */
    public void setTitle(String title) {
        this.title = title;
        title_tv_title.setText(title);
    }

    public String getTitle() {
        return title;
    }

    private void initAttrs(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GJ_Title_View);
        leftText = typedArray.getString(R.styleable.GJ_Title_View_gjLeftText);
        leftIcon = typedArray.getDrawable(R.styleable.GJ_Title_View_gjLeftIcon);
        title = typedArray.getString(R.styleable.GJ_Title_View_gjTitle);
        rightText = typedArray.getString(R.styleable.GJ_Title_View_gjRightText);
        rightIcon = typedArray.getDrawable(R.styleable.GJ_Title_View_gjRightIcon);
        // The back button is shown unless gjShowBack is set to false in XML.
        showBack = typedArray.getBoolean(R.styleable.GJ_Title_View_gjShowBack, true);
        typedArray.recycle();
    }

    private void init() {
        initView();
        display();
    }


    /**
     * Left side priority is showBack, then leftIcon, then leftText; the right side shows rightIcon
     * if set, otherwise rightText.
     */
    public void display() {

        //加载左侧view
        if (showBack) {
            title_iv_left.setVisibility(VISIBLE);
            title_tv_left.setVisibility(GONE);
            // With showBack the fixed return1 image is used and leftIcon is ignored.
            title_iv_left.setImageResource(R.mipmap.return1);
        } else {
            if (leftIcon != null) {
                title_iv_left.setVisibility(VISIBLE);
                title_tv_left.setVisibility(GONE);
                title_iv_left.setImageDrawable(leftIcon);
            } else {
                title_iv_left.setVisibility(GONE);
                title_tv_left.setVisibility(VISIBLE);
                title_tv_left.setText(leftText);
            }
        }

        //title的文字
        if (title != null) {
            // A null title leaves whatever text the inflated layout holds.
            title_tv_title.setText(title);
        }
        //右侧view
        title_right_layout.setVisibility(VISIBLE);
        if (rightIcon != null) {
            title_iv_right.setVisibility(VISIBLE);
            title_tv_right.setVisibility(GONE);
            title_iv_right.setImageDrawable(rightIcon);
        } else {
            title_iv_right.setVisibility(GONE);
            title_tv_right.setVisibility(VISIBLE);
            title_tv_right.setText(rightText);
        }

        // Both areas route their clicks to onClick; setting the same listener again on a repeat
        // call changes nothing.
        title_back_layout.setOnClickListener(this);
        title_right_layout.setOnClickListener(this);

    }


    public void setmCallBack(GJTitleViewListener mCallBack) {
        this.mCallBack = mCallBack;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the ids from gj_title_view; clicks from any other view fall through the
        // switch and do nothing.
        switch (view.getId()) {
            case R.id.title_back_layout:
                // A callback fires only while the tapped area is visible and a listener has been
                // set.
                if (title_back_layout.getVisibility() == VISIBLE) {
                    if (mCallBack != null)
                        mCallBack.leftAction();
                }
                break;
            case R.id.title_right_layout:
                if (title_right_layout.getVisibility() == VISIBLE) {
                    if (mCallBack != null)
                        mCallBack.rightAction();
                }
                break;
        }
    }

    /**
     * 加载布局，初始化
     */
    private void initView() {
        // Inflating with this view as root attaches the layout's children to this LinearLayout; it
        // must come before the findViewById calls and display().
        LayoutInflater.from(mContext).inflate(R.layout.gj_title_view, this);
        title_back_layout = findViewById(R.id.title_back_layout);
        title_iv_left = findViewById(R.id.title_iv_left);
        title_tv_left = findViewById(R.id.title_tv_left);
        title_tv_title = findViewById(R.id.title_tv_title);
        title_right_layout = findViewById(R.id.title_right_layout);
        title_tv_right = findViewById(R.id.title_tv_right);
        title_iv_right = findViewById(R.id.title_iv_right);
    }
}
