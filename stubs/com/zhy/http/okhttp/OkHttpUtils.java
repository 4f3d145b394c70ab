// Stand-in for com.zhy:okhttputils OkHttpUtils: postString().url().content().build()[.connTimeOut()].execute()
// on okhttp3, answers delivered on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the content as a text/plain UTF-8 body through the shared client, with a per-call connect
 * timeout when one is set, and hands the outcome to the callback on the main thread. Unlike the
 * library, there is no id() setter, so the callback's id is always 0.
 */
public class OkHttpUtils {
    private static OkHttpClient client = new OkHttpClient();

    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static RequestCall postString() {
        return new RequestCall();
    }

    /** The builder and the request call in one: url/content, build, connTimeOut, execute. */
    public static class RequestCall {
        private String url, content;
        private long connTimeOut;

        public RequestCall url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall content(String content) {
            this.content = content;
            return this;
        }

        public RequestCall build() {
            return this;
        }

        public RequestCall connTimeOut(long ms) {
            connTimeOut = ms;
            return this;
        }

        public void execute(final StringCallback callback) {
            OkHttpClient c = client;
            if (connTimeOut > 0) {
                c = c.newBuilder().connectTimeout(connTimeOut, TimeUnit.MILLISECONDS).build();
            }
            final Handler handler = new Handler(Looper.getMainLooper());
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content)).build();
            c.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliver(call, null, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String body = response.body().string();
                        deliver(call, body, response.isSuccessful() ? null : new IOException("HTTP " + response.code()));
                    } catch (IOException e) {
                        deliver(call, null, e);
                    } finally {
                        response.close();
                    }
                }

                private void deliver(final Call call, final String body, final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (e != null) {
                                callback.onError(call, e, 0);
                            } else {
                                callback.onResponse(body, 0);
                            }
                        }
                    });
                }
            });
        }
    }
}
