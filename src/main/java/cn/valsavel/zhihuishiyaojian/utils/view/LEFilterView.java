/*
 * Combines a search field with a filter icon that opens a row of up to three checkboxes, and
 * reports both through one LEFilterViewCallBack. Pressing Enter in the search field sends
 * doAction(text, null). Changing any checkbox sends doAction(null, codes), where codes holds the
 * comma-joined dictcode values of the visible checked boxes. Tapping the filter area flips
 * isFilterOn, which swaps the icon and shows or hides the boxes. Box labels and reported codes
 * both come from the list given to setDicts, matched by position.
 */
package cn.valsavel.zhihuishiyaojian.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.DictEntity;

import com.blankj.utilcode.util.StringUtils;

import java.util.List;

/**
 * 带筛选的搜索
 */
public class LEFilterView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener{
    public LESearchView search_view;
    public ImageView filter_iv;
    private RelativeLayout filter_bg_layout;
    public LinearLayout cb_layout;
    public CheckBox cb0,cb1,cb2;

    private String textHintSearch;
    private Context mContext;
    private boolean isFilterOn;
    private LEFilterViewCallBack mCallback;
    public LEFilterView(Context context) {
        super(context);
        mContext=context;
        // With no AttributeSet, textHintSearch stays null, so the field shows no hint until
        // setTextHint is called.
        init();
    }

    public LEFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        // initAttrs must run before init so the XML hint is already in textHintSearch when
        // initView applies it.
        initAttrs(context,attrs);
        init();
    }

    public LEFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        initAttrs(context,attrs);
        init();
    }
    //设置SearchView 的 hint提示文字
    public void setTextHint(String text){
        textHintSearch=text;
        if (search_view!=null){
            search_view.search_edit_text.setHint(textHintSearch);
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
        if (search_view!=null){
            search_view.setSearchCallBack(new LESearchViewCallBack() {
                @Override
                public void searchAciton(String search) {
                    if (mCallback!=null){
                        mCallback.doAction(search,null);
                    }
                }

                @Override
                public void searchFocusChanged(boolean hasFocus) {
                    // Only gaining focus acts, and it closes the filter row. Reports of lost focus
                    // are ignored, including the one hideKeyboard sends while the filter is
                    // opening; without this check, opening the filter would close it again at
                    // once.
                    if (hasFocus){
                        isFilterOn=false;
                        filterStateChanged();
                    }
                }
            });

        }
    }
    //初始化布局
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.gj_le_filter_view,this);
        search_view=findViewById(R.id.search_view);
        search_view.search_edit_text.setHint(textHintSearch);
        filter_iv=findViewById(R.id.filter_iv);
        cb_layout=findViewById(R.id.cb_layout);
        cb0=findViewById(R.id.cb0);
        cb1=findViewById(R.id.cb1);
        cb2=findViewById(R.id.cb2);
        filter_bg_layout=findViewById(R.id.filter_bg_layout);
        filter_bg_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                filterAction();
            }
        });
        cb0.setOnCheckedChangeListener(this);
        cb1.setOnCheckedChangeListener(this);
        cb2.setOnCheckedChangeListener(this);
    }

    private void filterAction() {
        isFilterOn=!isFilterOn;
        filterStateChanged();
    }

    private void filterStateChanged() {
        if (isFilterOn){
            filter_iv.setImageResource(R.mipmap.screen2);
            // Opening the filter clears the query and drops the keyboard, so a search and a filter
            // are never shown as active together.
            search_view.search_edit_text.setText("");
            search_view.hideKeyboard();
            cb_layout.setVisibility(View.VISIBLE);
        }else {
            filter_iv.setImageResource(R.mipmap.screen1);
            cb_layout.setVisibility(View.GONE);
        }
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (mCallback!=null){
            // The whole selection is rebuilt on every toggle, with box i paired to dicts entry i.
            // For example, cb0 and cb2 checked with codes a and c build "a,c,", and the trailing
            // comma is cut to give "a,c". With nothing checked, an empty string is sent, not null.
            CheckBox[] cbs=new CheckBox[]{cb0,cb1,cb2};
            StringBuilder sb=new StringBuilder();
            for (int i = 0; i < 3; i++) {
                CheckBox cb=cbs[i];
                // Hidden boxes are skipped, so entries past the list's end are never read.
                if (cb.getVisibility()==View.VISIBLE&&cb.isChecked()){
                    sb.append(dicts.get(i).dictcode).append(",");
                }
            }
            String result=sb.toString();
            if (!StringUtils.isEmpty(result)){
                result=result.substring(0,sb.length()-1);
            }
            mCallback.doAction(null,result);
        }
    }

    public void setmCallback(LEFilterViewCallBack callback){
        mCallback=callback;
    }
    private List<DictEntity> dicts;
    /**
     * All three boxes are unchecked and hidden first, so boxes from a previous list disappear; one
     * box is then shown per entry. The list must be non-null. The field keeps the whole list while
     * only the local copy is cut to three, so later entries are never shown or reported. For
     * example, five entries show the first three names, and two entries leave cb2 hidden.
     */
    public void setDicts(List<DictEntity> dicts) {
        CheckBox[] cbs = new CheckBox[]{cb0, cb1, cb2};
        for (int i = 0; i < 3; i++) {
            CheckBox cb=cbs[i];
            // Unchecking a box that was checked fires onCheckedChanged, so the callback can run
            // during this reset; it still reads the old list, which the shown boxes match.
            cb.setChecked(false);
            cb.setVisibility(View.GONE);
        }
        this.dicts=dicts;
        if (dicts.size()>3){
            dicts=dicts.subList(0,3);
        }
        for (int i = 0; i < dicts.size(); i++) {
            DictEntity entity=dicts.get(i);
            CheckBox cb=cbs[i];
            cb.setVisibility(View.VISIBLE);
            cb.setText(entity.dictname);
        }
    }
}
