// Replacement for okhttplib's OkHttpUtil: downloads over OkHttp off the main thread and delivers
// progress and answers on the main thread.
package com.okhttplib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.okhttplib.bean.DownloadFileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpUtil {
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtil(OkHttpClient client) {
        this.client = client;
    }

    public static Builder Builder() {
        return new Builder();
    }

    public void doDownloadFileAsync(HttpInfo info) {
        for (final DownloadFileInfo fileInfo : info.downloadFiles) {
            client.newCall(new Request.Builder().url(fileInfo.url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    answer(fileInfo, false, e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (ResponseBody body = response.body()) {
                        if (response.isSuccessful()) {
                            answer(fileInfo, true, save(fileInfo, response, body).getAbsolutePath());
                        } else {
                            answer(fileInfo, false, "HTTP " + response.code() + " " + response.message());
                        }
                    } catch (IOException e) {
                        answer(fileInfo, false, e.toString());
                    }
                }
            });
        }
    }

    private File save(final DownloadFileInfo fileInfo, Response response, ResponseBody body) throws IOException {
        List<String> segments = response.request().url().pathSegments();
        String name = segments.get(segments.size() - 1);
        String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
        File file = new File(fileInfo.saveFileDir, fileInfo.saveFileName + extension);
        final long length = body.contentLength();
        long written = 0;
        int percent = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                written += n;
                if (length > 0 && written * 100 / length != percent) {
                    percent = (int) (written * 100 / length);
                    progress(fileInfo, percent, written, length, written == length);
                }
            }
        }
        return file;
    }

    private void progress(final DownloadFileInfo fileInfo, final int percent, final long written, final long length, final boolean done) {
        mainHandler.post(() -> fileInfo.progressCallback.onProgressMain(percent, written, length, done));
    }

    private void answer(final DownloadFileInfo fileInfo, boolean successful, String retDetail) {
        final HttpInfo info = new HttpInfo();
        info.successful = successful;
        info.retDetail = retDetail;
        mainHandler.post(() -> fileInfo.progressCallback.onResponseMain(successful ? retDetail : null, info));
    }

    public static class Builder {
        private int readTimeout = 10000;

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public OkHttpUtil build(Context context) {
            return new OkHttpUtil(new OkHttpClient.Builder().readTimeout(readTimeout, TimeUnit.MILLISECONDS).build());
        }
    }
}
