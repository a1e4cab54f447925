package cn.valsavel.zhihuishiyaojian.utils.util;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

/**
 * Time picker dialog that reports the chosen hour and minute, or a cancel.
 */
public class BasisTimesUtils {

    public interface OnTimerPickerListener {
        void onConfirm(int hour, int minute);

        void onCancel();
    }

    /**
     * @param isDialogTheme   whether the dialog uses the light dialog theme
     * @param title           the dialog title
     * @param is24HourView    whether the picker shows 24 hours
     */
    public static TimePickerDialog showTimerPickerDialog(Context context, boolean isDialogTheme, String title,
                                                         int hour, int minute, boolean is24HourView,
                                                         final OnTimerPickerListener listener) {
        int theme = isDialogTheme ? android.R.style.Theme_DeviceDefault_Light_Dialog : 0;
        TimePickerDialog dialog = new TimePickerDialog(context, theme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int min) {
                if (listener != null) {
                    listener.onConfirm(hourOfDay, min);
                }
            }
        }, hour, minute, is24HourView);
        dialog.setTitle(title);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
