/*
 * Sends multipart POST uploads through one shared OkHttp client and reports two things: how much
 * of the body has gone out, and the server's answer. The upload method builds the form from text
 * params and files, then wraps it in ProgressRequestBody. Each chunk that reaches the network sink
 * is counted and passed to the ProgressListener, and then the call is enqueued. The answer, or the
 * failure, reaches the ResponseCallback on an OkHttp worker thread, so callers that touch UI must
 * switch threads themselves. The client, its timeouts and its connection pool are static and
 * shared by every upload.
 */
package com.zallario.apk;

import com.domain.Define;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class OkHttpTool {

    public interface ResponseCallback {
        void onResponse(boolean success, int code, String body, Exception exception);
    }

    /**
     * Every file part goes out with this generic binary type, whatever its extension.
     */
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    /**
     * Timeouts come from Define and are read as seconds; building the client once lets all calls
     * reuse its connections and threads.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(Define.HTTP_CONNECTTIMEOUT, TimeUnit.SECONDS)
            .readTimeout(Define.HTTP_READTIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(Define.HTTP_WRITETIMEOUT, TimeUnit.SECONDS)
            .build();

    /**
     * Posts params as text parts and each file under its key (with its file name) as
     * multipart/form-data. Runs asynchronously: listener hears the body's progress as it is
     * written, callback gets the answer on an OkHttp thread (success for 2xx; on a network error or
     * cancel success false, code -1, body null). The returned Call can be cancelled.
     */
    public static Call uploadinghttpPostWithFile(String url, Map<String, ?> params, Map<String, File> files,
                                                 ProgressListener listener, final ResponseCallback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Null values are skipped rather than sent as the text "null"; other values go
                // through String.valueOf, so an Integer 5 is sent as "5".
                if (entry.getValue() != null) {
                    builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                // The part carries the file's own name, so a.apk arrives as a.apk; its bytes are
                // read from disk when the body is written, not here.
                builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(FILE_TYPE, file));
            }
        }
        Request request = new Request.Builder()
                .url(url)
                .post(new ProgressRequestBody(builder.build(), listener))
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Reached on connection errors, timeouts and cancel; no status exists then, hence
                // -1.
                callback.onResponse(false, -1, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    callback.onResponse(response.isSuccessful(), response.code(), body, null);
                } catch (IOException e) {
                    // Reading the body failed after a status arrived, so the real code is still
                    // passed on.
                    callback.onResponse(false, response.code(), null, e);
                } finally {
                    // Closing in finally frees the connection even when the callback throws.
                    response.close();
                }
            }
        });
        return call;
    }

    /**
     * Counts the bytes of the wrapped body as they are written and reports them.
     */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final ProgressListener listener;

        ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Read once up front; if the length is unknown (-1), written never equals it and done
            // stays false.
            final long contentLength = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (listener != null) {
                        listener.onProgress(written, contentLength, written == contentLength);
                    }
                }
            });
            delegate.writeTo(counting);
            // Without this flush, bytes still held in the buffer would never reach the forwarding
            // sink, the count would fall short and the final done report would not fire.
            counting.flush();
        }
    }
}
