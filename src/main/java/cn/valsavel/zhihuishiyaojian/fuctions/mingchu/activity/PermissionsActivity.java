/*
 * Requests the runtime permissions a caller passes in and reports back whether all of them were
 * granted; the screen has no layout of its own. startActivityForResult puts the permission names
 * into the intent, and onResume checks them through PermissionsChecker. If none are lacking it
 * finishes as granted at once; otherwise it asks the system. onRequestPermissionsResult ends the
 * screen with DENIED on any refusal, and it clears isRequireCheck so the resume that follows the
 * system dialog does not ask again.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.mingchu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import cn.valsavel.zhihuishiyaojian.utils.util.PermissionsChecker;

/**
 * Asks the user for the permissions the caller lacks, then finishes with PERMISSIONS_GRANTED or
 * PERMISSIONS_DENIED as the result code of the caller's request.
 */
public class PermissionsActivity extends Activity {

    /**
     * These arrive as the resultCode in the caller's onActivityResult for the requestCode it
     * passed.
     */
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;

    /**
     * Used only for the system request and independent of the caller's requestCode.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "cn.valsavel.zhihuishiyaojian.permission.extra_permission";

    private PermissionsChecker mChecker;
    private boolean isRequireCheck;

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting this screen without the permissions extra, for example by a plain
        // startActivity, throws at once.
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSIONS)) {
            throw new RuntimeException("PermissionsActivity needs to be started by startActivityForResult");
        }
        mChecker = new PermissionsChecker(this);
        isRequireCheck = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRequireCheck) {
            String[] permissions = getPermissions();
            if (mChecker.lacksPermissions(permissions)) {
                // Asks for the whole list, including any permissions that are already held.
                requestPermissions(permissions, PERMISSION_REQUEST_CODE);
            } else {
                allPermissionsGranted();
            }
        } else {
            // Re-arms the check after the resume that followed the system dialog.
            isRequireCheck = true;
        }
    }

    private String[] getPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        isRequireCheck = false;
        // A single denied entry makes the whole result DENIED. An empty grantResults array finds
        // no denial and ends as granted.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "缺少必要权限，部分功能无法使用，请在设置中开启", Toast.LENGTH_LONG).show();
                setResult(PERMISSIONS_DENIED);
                finish();
                return;
            }
        }
        allPermissionsGranted();
    }
}
