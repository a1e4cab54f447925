/*
 * Wraps one edit field from the gj_le_search_view layout and passes its events to an
 * LESearchViewCallBack. Pressing Enter sends the current text and hides the keyboard, and every
 * focus change is forwarded. hideKeyboard and showKeyboard let an outer view drive focus and the
 * soft keyboard.
 */
package cn.valsavel.zhihuishiyaojian.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import cn.valsavel.zhihuishiyaojian.R;

public class LESearchView extends RelativeLayout {

    public LEEditText search_edit_text;
    private String textHintSearch;
    private Context mContext;
    private LESearchViewCallBack mCallBack;
    public LESearchView(Context context) {
        super(context);
        mContext=context;
        init();
    }

    public LESearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        initAttrs(context,attrs);
        // Attributes are read before init so initView can apply the XML hint.
        init();
    }

    public LESearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        initAttrs(context,attrs);
        init();
    }
    //设置SearchView 的 hint提示文字
    public void setTextHint(String text){
        textHintSearch=text;
        if (search_edit_text!=null){
            search_edit_text.setHint(textHintSearch);
        }
    }
    //初始化xml中传入的属性
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GJ_Search_View);
        textHintSearch= ta.getString(R.styleable.GJ_Search_View_searchHint);
        ta.recycle();
    }

    private void init() {
        initView();
        search_edit_text.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER: //ENTER键搜索
                        // Checking ACTION_DOWN sends one search per press; otherwise the ACTION_UP
                        // of the same key would fire a second search.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (mCallBack!=null){
                                mCallBack.searchAciton(search_edit_text.getText().toString());
                            }
                            // The window token of this layout is used, which is the same window
                            // the field sits in.
                            InputMethodManager inputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(getWindowToken(),0); //关键地方，系统隐藏键盘
                        }
                        break;
                }
                // Returning false leaves the key unconsumed, so the field still handles Enter
                // itself after the search is sent.
                return false;
            }
        });
        search_edit_text.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mCallBack!=null){
                    mCallBack.searchFocusChanged(hasFocus);
                }
            }
        });
    }
    //初始化布局
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.gj_le_search_view,this);
        search_edit_text=findViewById(R.id.search_edit_text);
        search_edit_text.setHint(textHintSearch);
    }

    public void setSearchCallBack(LESearchViewCallBack callback){
        mCallBack=callback;
    }

    public void hideKeyboard(){
        // If the field had focus, clearFocus already fires the focus listener with false, and the
        // call below reports false again. A callback can therefore get two false reports, and it
        // gets one even when the field never had focus.
        search_edit_text.clearFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_edit_text.getWindowToken(), 0);
        if (mCallBack != null) {
            mCallBack.searchFocusChanged(false);
        }

    }

    public void showKeyboard() {
        search_edit_text.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
        // up can hide it rather than show it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
