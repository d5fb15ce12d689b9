package com.selroza.toolbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Screen recording: the floating record control, the hand-over from
 * ScreenRecordPermissionActivity to ScreenRecordService, and the saved videos in recordingsDir.
 * Every method runs on the main thread.
 */
final class ScreenRecordController {
    private static final ScreenRecordController INSTANCE = new ScreenRecordController();
    private static final String DIR_NAME = "aiqu_screen_record";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScreenRecordQuality quality = ScreenRecordQuality.STANDARD;
    private boolean recording;
    private File recordingFile;
    private long recordStartedAt;
    private WeakReference<Activity> floatingActivity = new WeakReference<Activity>(null);
    private View floatingView;
    private TextView floatingButton;

    private final Runnable elapsedTicker = new Runnable() {
        @Override
        public void run() {
            refreshFloating();
            if (recording) handler.postDelayed(this, 1000L);
        }
    };

    private ScreenRecordController() {
    }

    static ScreenRecordController get() {
        return INSTANCE;
    }

    static File recordingsDir(Context context) {
        File dir = new File(context.getApplicationContext().getFilesDir(), DIR_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            AiquSpeedDebug.e("ScreenRecordController.recordingsDir mkdirs failed " + dir);
        }
        return dir;
    }

    /**
     * HH:mm:ss; 3723000 ms gives 01:02:03.
     */
    static String formatElapsed(long elapsedMs) {
        long seconds = Math.max(0L, elapsedMs) / 1000L;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600L, seconds / 60L % 60L, seconds % 60L);
    }

    boolean isRecording() {
        return recording;
    }

    /**
     * Applies to the next recording.
     */
    boolean setPublicQuality(AiquScreenRecordQuality publicQuality) {
        if (publicQuality == null) return false;
        quality = publicQuality.toRecordQuality();
        return true;
    }

    /**
     * Shows the record control on the activity. Returns false when it is already showing.
     */
    boolean openFloating(Activity activity) {
        if (activity == null || activity.isFinishing()) return false;
        if (floatingView != null && floatingView.getParent() != null) {
            if (AndroidToolbox.isActivityUsable(floatingActivity.get())) return false;
            removeFloating();
        }
        floatingActivity = new WeakReference<Activity>(activity);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(200, 20, 20, 20));
        background.setCornerRadius(dp(activity, 20));
        bar.setBackground(background);
        bar.setPadding(dp(activity, 12), 0, dp(activity, 12), 0);
        floatingButton = barText(activity, "");
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity host = floatingActivity.get();
                if (recording) {
                    ScreenRecordService.stop(v.getContext().getApplicationContext());
                } else if (host != null) {
                    ScreenRecordPermissionActivity.start(host);
                }
            }
        });
        bar.addView(floatingButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(activity, 40)));
        TextView close = barText(activity, "关闭");
        close.setPadding(dp(activity, 12), 0, 0, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) ScreenRecordService.stop(v.getContext().getApplicationContext());
                removeFloating();
            }
        });
        bar.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(activity, 40)));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        params.topMargin = dp(activity, 60);
        params.rightMargin = dp(activity, 16);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(bar, params);
        floatingView = bar;
        refreshFloating();
        return true;
    }

    void onRecordFailed(Context context, String message) {
        AiquSpeedDebug.e("ScreenRecordController.onRecordFailed " + message);
        recording = false;
        recordingFile = null;
        toast(context, message);
        refreshFloating();
    }

    void startWithPermission(Activity activity, int resultCode, Intent data) {
        ScreenRecordService.start(activity.getApplicationContext(), resultCode, data, quality);
    }

    void onRecordStarted(File file) {
        AiquSpeedDebug.e("ScreenRecordController.onRecordStarted " + file);
        recording = true;
        recordingFile = file;
        recordStartedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(elapsedTicker);
        handler.post(elapsedTicker);
    }

    void onRecordStopped(Context context, boolean success, File file, String message) {
        AiquSpeedDebug.e("ScreenRecordController.onRecordStopped success=" + success + " file=" + file + " " + message);
        recording = false;
        recordingFile = null;
        handler.removeCallbacks(elapsedTicker);
        toast(context, success ? "录屏已保存" : message);
        refreshFloating();
    }

    /**
     * Newest first. The file still being recorded is left out.
     */
    List<AiquScreenRecordVideo> listPublicVideos(Context context) {
        List<AiquScreenRecordVideo> result = new ArrayList<AiquScreenRecordVideo>();
        File[] files = recordingsDir(context).listFiles();
        if (files == null) return result;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            if (isVideo(file)) result.add(new AiquScreenRecordVideo(file.getAbsolutePath()));
        }
        return result;
    }

    /**
     * The new name keeps the .mp4 ending and must not be taken already.
     */
    boolean renamePublicVideo(Context context, String filePath, String newName) {
        File file = videoFile(context, filePath);
        String name = newName == null ? "" : newName.trim();
        if (file == null || name.isEmpty() || name.contains("/")) return false;
        if (!name.toLowerCase(Locale.US).endsWith(".mp4")) name = name + ".mp4";
        File target = new File(file.getParentFile(), name);
        return !target.exists() && file.renameTo(target);
    }

    boolean deletePublicVideo(Context context, String filePath) {
        File file = videoFile(context, filePath);
        return file != null && file.delete();
    }

    /**
     * Copies the video into the shared Movies folder: through MediaStore from Android 10, as a
     * file plus a media scan before.
     */
    boolean savePublicVideoToGallery(Context context, String filePath) {
        File file = videoFile(context, filePath);
        if (file == null) return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + DIR_NAME);
                Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) return false;
                copy(file, resolver.openOutputStream(uri));
                return true;
            }
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), DIR_NAME);
            if (!dir.exists() && !dir.mkdirs()) return false;
            File target = new File(dir, file.getName());
            copy(file, new FileOutputStream(target));
            MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, new String[]{"video/mp4"}, null);
            return true;
        } catch (Throwable throwable) {
            AiquSpeedDebug.e("ScreenRecordController.savePublicVideoToGallery failed " + filePath, throwable);
            return false;
        }
    }

    /**
     * Plays the video in a full-screen dialog over the given activity, or over the toolbox's
     * current activity when given another context.
     */
    boolean playPublicVideo(Context context, String filePath) {
        File file = videoFile(context, filePath);
        Activity activity = context instanceof Activity ? (Activity) context : AndroidToolbox.currentActivityForDiagnostics();
        if (file == null || activity == null || activity.isFinishing()) return false;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        VideoView videoView = new VideoView(activity);
        videoView.setMediaController(new MediaController(activity));
        videoView.setVideoPath(file.getAbsolutePath());
        root.addView(videoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = barText(activity, "关闭");
        close.setPadding(dp(activity, 16), dp(activity, 16), dp(activity, 16), dp(activity, 16));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.show();
        videoView.start();
        return true;
    }

    private void refreshFloating() {
        if (floatingButton == null) return;
        floatingButton.setText(recording
                ? "● " + formatElapsed(SystemClock.uptimeMillis() - recordStartedAt) + "  结束"
                : "● 开始录屏");
    }

    private void removeFloating() {
        if (floatingView != null && floatingView.getParent() != null) {
            ((ViewGroup) floatingView.getParent()).removeView(floatingView);
        }
        floatingView = null;
        floatingButton = null;
    }

    /**
     * Only a non-empty .mp4 directly inside recordingsDir counts, and not the one being recorded.
     */
    private File videoFile(Context context, String filePath) {
        if (context == null || filePath == null || filePath.isEmpty()) return null;
        File file = new File(filePath);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent == null || !parent.equals(recordingsDir(context).getAbsoluteFile()) || !isVideo(file)) return null;
        return file;
    }

    private boolean isVideo(File file) {
        return file.isFile() && file.length() > 0L && file.getName().toLowerCase(Locale.US).endsWith(".mp4")
                && !file.equals(recordingFile);
    }

    private static void copy(File source, OutputStream output) throws Exception {
        InputStream input = new FileInputStream(source);
        try {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } finally {
            input.close();
            output.close();
        }
    }

    private static void toast(Context context, String message) {
        if (context != null && message != null) {
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private static TextView barText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(14);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private static int dp(Context context, int value) {
        return Math.round(context.getResources().getDisplayMetrics().density * value);
    }
}
