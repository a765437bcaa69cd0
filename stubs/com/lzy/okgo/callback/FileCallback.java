// Part of the small replacement for the OkGo download library (see com.lzy.okgo.OkGo): saves a
// response body to folder/name, creating the folder, and reports progress as a 0..1 fraction.
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class FileCallback {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public void onStart(Request<File, ? extends Request> request) {
    }

    public void downloadProgress(Progress progress) {
    }

    public void onSuccess(Response<File> response) {
    }

    /**
     * Takes no argument in this stub, unlike OkGo, whose onError receives the failed Response.
     */
    public void onError() {
    }

    public void onFinish() {
    }

    /** Runs on the HTTP thread; the progress goes to the main thread. */
    public File convertResponse(okhttp3.Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        // A null folder or name is not replaced here, unlike OkGo, which falls back to its
        // download folder and a name taken from the response.
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        ResponseBody body = response.body();
        long total = body.contentLength();
        long done = 0;
        byte[] buffer = new byte[8192];
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    final Progress progress = new Progress((float) done / total);
                    OkGo.getInstance().getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            downloadProgress(progress);
                        }
                    });
                }
            }
        } finally {
            out.close();
            in.close();
        }
        return file;
    }
}
