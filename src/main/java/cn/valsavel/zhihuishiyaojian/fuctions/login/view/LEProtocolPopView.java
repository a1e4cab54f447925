/*
 * Builds the body of a consent popup. Its text contains two tappable, blue document titles, each
 * opening RegProtocolActivity with a different type extra. It also has decline and agree buttons.
 * The hosting AlertDialog and an extra agree callback come in through setters after construction.
 * Agreeing stores a flag in shared preferences, dismisses the dialog if one was set, and then runs
 * the callback. Declining calls the application's exit().
 */
package cn.valsavel.zhihuishiyaojian.fuctions.login.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.login.RegProtocolActivity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.MyApplication;

public class LEProtocolPopView extends LinearLayout implements View.OnClickListener {
    private TextView detail_tv,do_not_use_tv,agree_tv;
    private Context mContext;
    private AlertDialog popDialog;
    private OnClickListener mOnClickListener;
    public LEProtocolPopView(Context context) {
        super(context);
        mContext = context;
        inflate(mContext, R.layout.view_protocol_pop, this);
        detail_tv = findViewById(R.id.detail_tv);
        do_not_use_tv = findViewById(R.id.do_not_use_tv);
        agree_tv = findViewById(R.id.agree_tv);
        // Both buttons route to this view's own onClick, which tells them apart by view id.
        do_not_use_tv.setOnClickListener(this::onClick);
        agree_tv.setOnClickListener(this::onClick);
        // The span offsets below count characters in this exact text: 4 to 10 covers 《服务协议》 and 11
        // to 17 covers 《隐私政策》. Any change to the wording must shift them too.
        SpannableString string = new SpannableString("您可阅读《服务协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。");
        string.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                goProtocol(0);
            }
        }, 4, 10,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        string.setSpan(new ForegroundColorSpan(Color.BLUE), 4, 10,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        string.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                goProtocol(1);
            }
        }, 11, 17,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        string.setSpan(new ForegroundColorSpan(Color.BLUE), 11, 17,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        detail_tv.setText(string);
        // Without LinkMovementMethod, taps on the text would not reach the ClickableSpans.
        detail_tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
    /**
     * Until this is called, popDialog stays null, so agreeing saves the flag and runs the callback
     * but closes nothing.
     */
    public void setPopDialog(AlertDialog dialog) {
        this.popDialog = dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.do_not_use_tv:
                MyApplication.getInstance().exit();
                break;
            case R.id.agree_tv:
                // Sets key protocolPop to 1 in the private preferences file of the same name.
                // apply() writes it asynchronously.
                mContext.getSharedPreferences("protocolPop", Context.MODE_PRIVATE).edit().putInt("protocolPop", 1).apply();
                if (popDialog != null) {
                    popDialog.dismiss();
                }
                // The callback receives the agree TextView as its view argument.
                if(mOnClickListener != null){
                    mOnClickListener.onClick(view);
                }
                break;
            default:
                break;
        }
    }
    public void setAgreeClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
    /**
     * Type 0 is passed for the first title and 1 for the second.
     */
    private void goProtocol(int type) {
        Intent intent = new Intent(mContext, RegProtocolActivity.class);
        intent.putExtra("type", type);
        mContext.startActivity(intent);
    }
}
