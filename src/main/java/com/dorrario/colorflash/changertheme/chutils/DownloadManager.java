/*
 * Holds one shared download listener on a lazily created instance and builds folder paths under
 * the external storage root for downloads to be written into.
 */
package com.dorrario.colorflash.changertheme.chutils;

import android.os.Environment;

import java.io.File;

public final class DownloadManager {
    static DownloadManager instance;

    private static final String storagePath = Environment.getExternalStorageDirectory().getPath();

    public DownloadListener listener;

    private DownloadManager() {

    }

    public static DownloadManager getInstance() {
        // Created on the first call and reused afterwards, so every caller reads and writes the
        // same listener field.
        if (instance == null)
            instance = new DownloadManager();
        return instance;
    }

    public static String getDirectory(String name) {
        File dir = new File(storagePath);
        String directoryPath = storagePath + "/" + name + "/";
        // Only the storage root is created here. The returned path ends in a slash and names a
        // subfolder this method does not create: name "video" gives root + "/video/".
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return directoryPath;
    }


    /**
     * 下载进度回调
     */
    public interface DownloadListener {

        void onStart();

        void onProgress(float progress);

        void onFinish();

    }
}
