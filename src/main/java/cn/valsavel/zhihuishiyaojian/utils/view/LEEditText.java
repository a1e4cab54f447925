/*
 * An EditText subclass with no behaviour of its own; its three constructors only pass through, so
 * it can be inflated from XML with or without a style.
 */
package cn.valsavel.zhihuishiyaojian.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of LESearchView.
 */
public class LEEditText extends EditText {
    public LEEditText(Context context) {
        super(context);
    }

    public LEEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LEEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
