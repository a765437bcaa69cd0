/*
 * An OkGo file callback that saves a download under the given folder and file name. It forwards
 * start, progress and finish events to the listener held by a DownloadManager.
 */
package com.dorrario.colorflash.changertheme.chutils;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;

public final class DownloadCallback extends FileCallback {


    /**
     * The listener is read from this manager at each event, so it must be set and non-null before
     * the request starts. Otherwise that event throws a NullPointerException.
     */
    final DownloadManager manager;

    public DownloadCallback(DownloadManager manager, String path, String name) {
        super(path, name);
        this.manager = manager;
    }


    @Override
    public void onSuccess(Response<File> response) {
        super.onSuccess(response);
    }

    @Override
    public void onStart(Request<File, ? extends Request> request) {
        super.onStart(request);
        manager.listener.onStart();
    }

    @Override
    public void downloadProgress(Progress info) {
        super.downloadProgress(info);
        manager.listener.onProgress(info.fraction);
    }

    @Override
    public void onFinish() {
        // super.onFinish() is not called here, so the only effect of finishing is telling the
        // listener.
        manager.listener.onFinish();
    }

    @Override
    public void onError() {
        super.onError();
    }



}
