// Stand-in for OkGo (com.lzy.okgo), not served by the registry: an HTTP POST sent with OkHttp 3,
// retried on network failure, whose reply reaches the callback on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest<T> {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private int retryCount;
    private RequestBody body = RequestBody.create(null, new byte[0]);

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> retryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public PostRequest<T> upString(String content, MediaType mediaType) {
        body = RequestBody.create(mediaType, content);
        return this;
    }

    /** Sends the request; any HTTP reply goes to onSuccess, a network failure is retried retryCount times. */
    public void execute(StringCallback callback) {
        send(callback, retryCount);
    }

    private void send(StringCallback callback, int retriesLeft) {
        Request request = new Request.Builder().url(url).post(body).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (retriesLeft > 0) {
                    send(callback, retriesLeft - 1);
                } else {
                    Log.w("OkGo", "POST " + url + " failed", e);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String text = response.body() != null ? response.body().string() : null;
                response.close();
                new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new Response<>(text)));
            }
        });
    }
}
