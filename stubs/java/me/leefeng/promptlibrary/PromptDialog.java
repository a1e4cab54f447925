// Stand-in for the promptlibrary (me.leefeng.promptlibrary): the prompt dialog of an Activity.
// showAlertSheet shows a real AlertDialog listing the buttons; tapping one closes the sheet and
// calls that button's listener.
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class PromptDialog {

    /** Display settings of the dialog (kept; the plain AlertDialog does not draw them). */
    public static class Builder {
        boolean touchAble;
        float round;
        long loadingDuration;

        public Builder touchAble(boolean touchAble) {
            this.touchAble = touchAble;
            return this;
        }

        public Builder round(float round) {
            this.round = round;
            return this;
        }

        public Builder loadingDuration(long loadingDuration) {
            this.loadingDuration = loadingDuration;
            return this;
        }
    }

    private final Activity mActivity;
    private final Builder mBuilder = new Builder();
    private AlertDialog mSheet;

    public PromptDialog(Activity activity) {
        this.mActivity = activity;
    }

    public Builder getDefaultBuilder() {
        return mBuilder;
    }

    /**
     * Shows the buttons as a sheet. The first button is the cancel button, listed last (at the
     * bottom); the others are listed above it, the last given first.
     */
    public void showAlertSheet(String title, boolean cancelable, PromptButton... buttons) {
        final PromptButton[] shown = new PromptButton[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            shown[i] = buttons[buttons.length - 1 - i];
        }
        String[] texts = new String[shown.length];
        for (int i = 0; i < shown.length; i++) {
            texts[i] = shown[i].getText();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setItems(texts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PromptButtonListener listener = shown[which].getListener();
                        if (listener != null) {
                            listener.onClick(shown[which]);
                        }
                    }
                })
                .setCancelable(cancelable);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        if (mSheet != null && mSheet.isShowing()) {
            mSheet.dismiss();
        }
        mSheet = builder.create();
        mSheet.setCanceledOnTouchOutside(cancelable);
        mSheet.show();
    }
}
