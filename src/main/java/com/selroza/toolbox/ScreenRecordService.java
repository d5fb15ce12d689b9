/*
 * Foreground service that turns a screen-capture consent result into an MP4 file. start packs the
 * consent into an ACTION_START intent; onStartCommand posts the notification and calls
 * startRecording, which wires a MediaRecorder to a mirrored VirtualDisplay. ACTION_STOP, the user
 * ending the projection, or destruction lead to finishRecording, while setup errors lead to fail.
 * Both paths release every resource, report to ScreenRecordController and stop the service. The
 * started flag decides which teardown applies and keeps a repeat start from re-entering.
 */
package com.selroza.toolbox;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Surface;

import java.io.File;

public final class ScreenRecordService extends Service {
    private static final String ACTION_START = "com.selroza.toolbox.action.START_SCREEN_RECORD";
    private static final String ACTION_STOP = "com.selroza.toolbox.action.STOP_SCREEN_RECORD";
    private static final String EXTRA_RESULT_CODE = "result_code";
    private static final String EXTRA_RESULT_DATA = "result_data";
    private static final String EXTRA_QUALITY = "quality";
    private static final String CHANNEL_ID = "aiqu_screen_record";
    private static final int NOTIFICATION_ID = 6202;

    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder recorder;
    private Surface surface;
    private File outputFile;
    private boolean started;

    /**
     * The quality travels as its enum name, and null becomes STANDARD. From Android O a service
     * started this way must call startForeground promptly, which onStartCommand does before any
     * recording work.
     */
    static void start(Context context, int resultCode, Intent data, ScreenRecordQuality quality) {
        Intent intent = new Intent(context, ScreenRecordService.class);
        intent.setAction(ACTION_START);
        intent.putExtra(EXTRA_RESULT_CODE, resultCode);
        intent.putExtra(EXTRA_RESULT_DATA, data);
        intent.putExtra(EXTRA_QUALITY, quality == null ? ScreenRecordQuality.STANDARD.name() : quality.name());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    static void stop(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, ScreenRecordService.class);
        intent.setAction(ACTION_STOP);
        // ACTION_STOP goes through plain startService to reach the running instance. If no
        // instance is running, one is created, and finishRecording then reports an unsuccessful
        // stop with no file.
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null intents and unknown actions are ignored. Every path returns START_NOT_STICKY, so
        // the system does not recreate the service after killing it.
        if (intent == null) return START_NOT_STICKY;
        String action = intent.getAction();
        if (ACTION_STOP.equals(action)) {
            finishRecording(true, "录屏完成");
            return START_NOT_STICKY;
        }
        if (!ACTION_START.equals(action)) return START_NOT_STICKY;
        // Must run before startRecording: the startForegroundService contract requires it, and
        // newer Android versions only hand out a media projection to a service that is already in
        // the foreground.
        startForeground(NOTIFICATION_ID, buildNotification());
        startRecording(intent);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Destruction while recording calls finishRecording with success false, so the recorder is
        // stopped and then the partial file is deleted.
        if (started) {
            finishRecording(false, "录屏已停止");
        } else {
            release();
        }
        super.onDestroy();
    }

    private void startRecording(Intent intent) {
        // A second ACTION_START during a recording only re-posts the notification at 184 and keeps
        // the current session.
        if (started) return;
        try {
            int resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, 0);
            Intent data = intent.getParcelableExtra(EXTRA_RESULT_DATA);
            ScreenRecordQuality quality = parseQuality(intent.getStringExtra(EXTRA_QUALITY));
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (manager == null || data == null) {
                fail("当前系统不支持录屏", null);
                return;
            }
            projection = manager.getMediaProjection(resultCode, data);
            if (projection == null) {
                fail("录屏授权失败", null);
                return;
            }
            // From Android 14 a projection refuses to capture until a callback is registered. A
            // projection the user ends from the system UI finishes the recording.
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    // Acts only while recording. finishRecording clears started before release
                    // calls projection.stop, so if that stop fires this callback again, it does
                    // nothing.
                    if (started) finishRecording(true, "录屏完成");
                }
            }, null);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Scales the real display size to the preset, e.g. a 1080x2340 screen at NORMAL (540)
            // gives a scale of 0.2308 and 248x540, while at HD (1080) it gives 498x1080.
            RecordSize size = RecordSize.from(metrics.widthPixels, metrics.heightPixels, quality.longEdge);
            outputFile = createOutputFile();
            // Checked here rather than taken from the activity, because a refused microphone still
            // leads to this point.
            boolean canRecordAudio = hasAudioPermission();
            recorder = new MediaRecorder();
            // MediaRecorder needs its sources set before setOutputFormat and its encoders and
            // sizes after it, and the audio settings are applied only when the source was set.
            if (canRecordAudio) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoEncodingBitRate(quality.bitRate);
            recorder.setVideoFrameRate(30);
            recorder.setVideoSize(size.width, size.height);
            if (canRecordAudio) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setAudioEncodingBitRate(128_000);
                recorder.setAudioSamplingRate(44_100);
            }
            recorder.setOutputFile(outputFile.getAbsolutePath());
            recorder.prepare();
            // The input surface exists only after prepare. The virtual display renders a mirror of
            // the screen into it at the scaled size, using the real display's density.
            surface = recorder.getSurface();
            virtualDisplay = projection.createVirtualDisplay(
                    "aiqu-screen-record",
                    size.width,
                    size.height,
                    metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    surface,
                    null,
                    null);
            recorder.start();
            // Set only after recorder.start succeeds. An earlier exception goes to fail, which
            // releases resources without ever calling recorder.stop.
            started = true;
            ScreenRecordController.get().onRecordStarted(outputFile);
        } catch (Throwable throwable) {
            fail("录屏启动失败", throwable);
        }
    }

    private void finishRecording(boolean success, String message) {
        // Snapshots the state and clears started first, so any re-entrant call during teardown
        // sees the recording as already finished.
        boolean wasStarted = started;
        File file = outputFile;
        started = false;
        try {
            // recorder.stop runs only for a recording that actually began. It can throw, for
            // example when no data reached the encoder, and that turns the result into a save
            // failure.
            if (recorder != null && wasStarted) recorder.stop();
        } catch (Throwable throwable) {
            AiquSpeedDebug.e("ScreenRecordService.recorder.stop failed", throwable);
            success = false;
            message = "录屏保存失败";
        }
        release();
        if (file != null) {
            // Failed or empty output is deleted, so the report below claims success only for a
            // file that exists and was kept.
            if (!success || file.length() <= 0L) {
                file.delete();
            }
        }
        ScreenRecordController.get().onRecordStopped(this, success && file != null && file.exists(), file, message);
        stopForeground(true);
        stopSelf();
    }

    private void release() {
        // Tears down in reverse order of setup: display, then recorder, then projection. Each
        // field is nulled, so a second call does nothing.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (recorder != null) {
            try {
                recorder.reset();
                recorder.release();
            } catch (Throwable throwable) {
                AiquSpeedDebug.e("ScreenRecordService.recorder.release failed", throwable);
            }
            recorder = null;
        }
        surface = null;
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }

    /**
     * Handles setup errors. Unlike finishRecording, it never calls recorder.stop; it releases
     * whatever was created, reports the message and stops the service.
     */
    private void fail(String message, Throwable throwable) {
        if (throwable != null) AiquSpeedDebug.e("ScreenRecordService failed: " + message, throwable);
        else AiquSpeedDebug.e("ScreenRecordService failed: " + message);
        release();
        ScreenRecordController.get().onRecordFailed(this, message);
        stopForeground(true);
        stopSelf();
    }

    private Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs on every start; creating a channel that already exists with the same ID does not
        // create a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "AIQU录屏", NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent pendingIntent = null;
        if (launch != null) {
            int flags = 0;
            // FLAG_IMMUTABLE exists only from API 23, so older devices pass no flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags = PendingIntent.FLAG_IMMUTABLE;
            pendingIntent = PendingIntent.getActivity(this, 0, launch, flags);
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID)
                : new Notification.Builder(this);
        builder.setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle("AIQU录屏中")
                .setContentText("正在录制游戏画面")
                .setOngoing(true)
                .setWhen(System.currentTimeMillis());
        if (pendingIntent != null) builder.setContentIntent(pendingIntent);
        return builder.build();
    }

    private boolean hasAudioPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    private File createOutputFile() {
        File directory = ScreenRecordController.recordingsDir(this);
        return new File(directory, "video_" + System.currentTimeMillis() + ".mp4");
    }

    private ScreenRecordQuality parseQuality(String value) {
        try {
            // valueOf throws for a null or unknown name, and either case falls back to STANDARD.
            return ScreenRecordQuality.valueOf(value);
        } catch (Throwable ignored) {
            return ScreenRecordQuality.STANDARD;
        }
    }

    private static final class RecordSize {
        final int width;
        final int height;

        private RecordSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Clamps each side to at least 2 and shrinks only when the longer side exceeds longEdge,
         * never enlarging. It then rounds odd sides down to even, since H.264 encoders commonly
         * require even dimensions. For example, 1080x2340 with a limit of 540 gives 249.2 rounded
         * to 249 and then 248, with the height at 540.
         */
        static RecordSize from(int sourceWidth, int sourceHeight, int longEdge) {
            int width = Math.max(2, sourceWidth);
            int height = Math.max(2, sourceHeight);
            int max = Math.max(width, height);
            if (max > longEdge) {
                float scale = (float) longEdge / (float) max;
                width = Math.max(2, Math.round(width * scale));
                height = Math.max(2, Math.round(height * scale));
            }
            if ((width & 1) == 1) width--;
            if ((height & 1) == 1) height--;
            return new RecordSize(Math.max(2, width), Math.max(2, height));
        }
    }
}
