package com.dorrario.colorflash.changertheme.chutils;

import java.io.File;

public final class DownloadCallback extends com.a.a.c.c {


    final DownloadManager manager;

    public DownloadCallback(DownloadManager manager, String path, String name) {
        super(path, name);
        this.manager = manager;
    }


    @Override
    public void a(com.a.a.i.d<File> response) {
        super.a(response);
        DownloadManager.DownloadListener listener = manager.listener;
    }

    @Override
    public void a(com.a.a.j.a.b<File, ? extends com.a.a.j.a.b> request) {
        super.a(request);
        manager.listener.onStart();
    }

    @Override
    public void a(com.a.a.i.c info) {
        super.a(info);
        float currentLength = info.f;
        manager.listener.onProgress(currentLength);
    }

    @Override
    public void a() {
        manager.listener.onFinish();
    }

    @Override
    public void b() {
        super.b();
        DownloadManager.DownloadListener listener = manager.listener;
    }



}
