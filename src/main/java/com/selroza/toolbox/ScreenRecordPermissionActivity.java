/*
 * Drives the user through the permissions a screen recording needs, then hands the outcome to
 * ScreenRecordController and closes itself. Where runtime permissions apply, it first asks for the
 * microphone, then asks the system for screen-capture consent. Both onCreate and onResume call
 * requestAudioThenCapture, and the two flags make sure each dialog is shown at most once per
 * instance. A refused microphone does not stop the flow; it only means the recording will be
 * silent.
 */
package com.selroza.toolbox;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public final class ScreenRecordPermissionActivity extends Activity {
    private static final int REQUEST_AUDIO = 6200;
    private static final int REQUEST_CAPTURE = 6201;
    private boolean captureRequested;
    private boolean audioRequested;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK only when the caller is not an Activity, such as a service or
     * application context, because starting an activity from those contexts without a task throws.
     */
    static void start(Context context) {
        Intent intent = new Intent(context, ScreenRecordPermissionActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestAudioThenCapture();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs again after each system dialog closes, so this call must be harmless on a
        // second run; the flags checked in requestAudioThenCapture make it return at once.
        requestAudioThenCapture();
    }

    private void requestAudioThenCapture() {
        if (captureRequested || audioRequested) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Set before the request so that the onResume following the permission dialog does not
            // ask again; onRequestPermissionsResult continues the flow from here.
            audioRequested = true;
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO);
            return;
        }
        requestCapture();
    }

    private void requestCapture() {
        if (captureRequested) return;
        // Set before launching so that the onResume and permission-callback paths cannot open a
        // second capture-consent dialog.
        captureRequested = true;
        try {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (manager == null) {
                ScreenRecordController.get().onRecordFailed(this, "当前系统不支持录屏");
                finish();
                return;
            }
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
        } catch (Throwable throwable) {
            AiquSpeedDebug.e("ScreenRecordPermissionActivity.request failed", throwable);
            ScreenRecordController.get().onRecordFailed(this, "录屏授权失败");
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_AUDIO) {
            // An empty grantResults array, which happens when the request is cancelled, counts as
            // denied. Capture is requested either way, because the service checks the audio
            // permission again itself.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                Toast.makeText(getApplicationContext(), "未授权麦克风，将录制无声视频", Toast.LENGTH_SHORT).show();
            }
            requestCapture();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled consent dialog, a missing data intent or an unexpected request code are all
        // failures; the activity finishes in every case.
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK || data == null) {
            ScreenRecordController.get().onRecordFailed(this, "录屏授权失败");
        } else {
            ScreenRecordController.get().startWithPermission(this, resultCode, data);
        }
        finish();
    }
}
