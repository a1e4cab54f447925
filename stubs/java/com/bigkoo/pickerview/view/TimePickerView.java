// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview): a dialog holding android's
// DatePicker (when year/month/day are asked for) and TimePicker (when hour/minute are asked for).
// "确定" hands the chosen Date (seconds 0) to the OnTimeSelectListener; "取消" just closes.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private AlertDialog dialog;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type) {
        this.context = context;
        this.listener = listener;
        this.type = type;
    }

    private boolean has(int column) {
        return type != null && type.length > column && type[column];
    }

    public void show() {
        if (dialog == null) {
            final LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            if (has(0) || has(1) || has(2)) {
                datePicker = new DatePicker(context);
                content.addView(datePicker);
            }
            // A seconds column (type[5]) is never shown and seconds always come out as 0, unlike
            // the library, which shows a seconds wheel when it is asked for.
            if (has(3) || has(4)) {
                timePicker = new TimePicker(context);
                timePicker.setIs24HourView(true);
                content.addView(timePicker);
            }
            dialog = new AlertDialog.Builder(context)
                    .setView(content)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (listener != null) {
                                listener.onTimeSelect(chosen().getTime(), content);
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create();
        }
        dialog.show();
    }

    private Calendar chosen() {
        Calendar c = Calendar.getInstance();
        if (datePicker != null) {
            c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
        if (timePicker != null) {
            c.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            c.set(Calendar.MINUTE, timePicker.getMinute());
        } else {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
        }
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
