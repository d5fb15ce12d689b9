package com.selroza.sdk.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's APK named by the bind extra "download_url" into the app's external
 * "Download" folder. The listener gets the progress (0 to 1) on the main thread, and the file's
 * Uri with progress 1 once it is complete, or onFailed when the download fails.
 */
public class DownloadService extends Service {

    private final DownloadBinder binder = new DownloadBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnProgressListener onProgressListener;

    public interface OnProgressListener {
        void onProgress(float currentProgress, Uri uri);

        void onFailed();
    }

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        final String url = intent.getStringExtra("download_url");
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        }).start();
        return binder;
    }

    private void download(String url) {
        File file = new File(getExternalFilesDir("Download"), "update.apk");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            long total = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Reports each whole percent once; 1 comes with the Uri after the copy.
                    if (total > 0 && done * 100 / total > percent && done < total) {
                        percent = (int) (done * 100 / total);
                        postProgress(percent / 100f, null);
                    }
                }
            } finally {
                conn.disconnect();
            }
            postProgress(1, Uri.fromFile(file));
        } catch (Exception e) {
            Log.e("DownloadService", "download failed: " + url, e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onProgressListener != null) {
                        onProgressListener.onFailed();
                    }
                }
            });
        }
    }

    private void postProgress(final float progress, final Uri uri) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onProgressListener != null) {
                    onProgressListener.onProgress(progress, uri);
                }
            }
        });
    }
}
