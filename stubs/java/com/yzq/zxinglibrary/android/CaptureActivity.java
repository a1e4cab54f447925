// Stand-in for the zxing scanner library (com.yzq.zxinglibrary.android.CaptureActivity), i.e. the
// camera that reads a QR code. This host has no camera: the code "in front of the camera" is the
// text of the system property "stub.scan.content". If it is set, the activity returns RESULT_OK
// with that text in the extra "codedContent"; otherwise nothing was scanned and it returns
// RESULT_CANCELED.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    /** The system property holding the text the stand-in camera sees. */
    public static final String SCAN_PROPERTY = "stub.scan.content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = System.getProperty(SCAN_PROPERTY);
        if (content != null) {
            Intent data = new Intent();
            data.putExtra("codedContent", content);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
