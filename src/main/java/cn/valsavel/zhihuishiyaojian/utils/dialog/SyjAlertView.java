/*
 * Alert dialog body with a title, a message, confirm and cancel buttons, and a close icon. The
 * caller builds an AlertDialog around this view and passes it in through setDialog. Each click
 * then runs the matching listener, if one was given, and dismisses that dialog.
 */
package cn.valsavel.zhihuishiyaojian.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.AlertListener;

import com.blankj.utilcode.util.StringUtils;

public class SyjAlertView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private AlertDialog popDialog;
    private Button cancelButton, sureButton;
    private TextView titleTv, subtitleTv;
    private AlertListener cancelListener, okListener;

    public SyjAlertView(Context context, String title,  String subtitle,  AlertListener okListener, AlertListener cancelListener) {
        super(context);
        mContext = context;
        inflate(context, R.layout.view_syj_alert, this);

        sureButton = findViewById(R.id.sure_button);
        cancelButton = findViewById(R.id.cancel_button);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        titleTv = findViewById(R.id.title_tv);
        subtitleTv = findViewById(R.id.subtitle_tv);

        findViewById(R.id.del_iv).setOnClickListener(this);

        // An empty title keeps the layout's default text; the subtitle is set as given.
        if (!StringUtils.isEmpty(title)) titleTv.setText(title);
        subtitleTv.setText(subtitle);

        this.okListener = okListener;
        this.cancelListener = cancelListener;

        // With no confirm listener only the confirm button remains, which turns the dialog into a
        // single-button notice.
        if (okListener == null) {
            cancelButton.setVisibility(View.GONE);
        }

    }

    public void setDialog(AlertDialog popDialog) {
        this.popDialog = popDialog;
    }

    /**
     * popDialog must be set through setDialog before any click, since every branch dismisses it.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel_button) {
            cancel();
        } else if (id == R.id.sure_button) {
            submit();
        } else if (id == R.id.del_iv) {
            // The close icon dismisses the dialog without calling either listener.
            popDialog.dismiss();
        }
    }

    private void submit() {
        if (okListener != null) okListener.didClick();
        popDialog.dismiss();
    }

    private void cancel() {
        if (cancelListener != null) cancelListener.didClick();
        popDialog.dismiss();
    }

}
