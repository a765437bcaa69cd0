// Part of the small replacement for the OkGo download library (see com.lzy.okgo.OkGo): a GET,
// tagged with its caller, executed on the shared OkHttpClient. A call cancelled through the
// client's dispatcher reports nothing more.
package com.lzy.okgo.request.base;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public void execute(final FileCallback callback) {
        final Handler delivery = OkGo.getInstance().getDelivery();
        callback.onStart((Request<File, ? extends Request>) this);
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).tag(tag).build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    deliver(delivery, callback, null);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    deliver(delivery, callback, callback.convertResponse(response));
                } catch (IOException e) {
                    if (!call.isCanceled()) {
                        deliver(delivery, callback, null);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Success with the saved file, or failure when there is none; then finish. */
    private static void deliver(Handler delivery, final FileCallback callback, final File file) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                if (file != null) {
                    callback.onSuccess(new Response<>(file));
                } else {
                    callback.onError();
                }
                callback.onFinish();
            }
        });
    }
}
