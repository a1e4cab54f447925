package cn.valsavel.zhihuishiyaojian.fuctions.my.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;

/**
 * Complaint and report sheet, shown inside an AlertDialog (store detail "投诉" and the 我的 tab's
 * "投诉举报" row). It shows the complaint hotline; the call button opens the dialer with that
 * number, and the cancel button or the close icon only closes the dialog. It sends nothing to the
 * server. Call setDialog with the shown dialog so the buttons can close it.
 */
public class ComplaintsReportView extends LinearLayout implements View.OnClickListener {

    /** The national market-supervision complaint hotline, which takes food-safety reports. */
    public static final String COMPLAINT_PHONE = "12315";

    private Context mContext;
    private AlertDialog popDialog;

    public ComplaintsReportView(Context context) {
        super(context);
        mContext = context;
        inflate(context, R.layout.view_complaints_report, this);
        TextView phoneTv = findViewById(R.id.complaint_phone_tv);
        phoneTv.setText(COMPLAINT_PHONE);
        findViewById(R.id.call_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.del_iv).setOnClickListener(this);
    }

    public void setDialog(AlertDialog popDialog) {
        this.popDialog = popDialog;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.call_button) {
            // ACTION_DIAL only fills in the number; the user places the call, so no permission is
            // needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + COMPLAINT_PHONE));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        if (popDialog != null) {
            popDialog.dismiss();
        }
    }
}
