/*
 * Exposes a React Native method that uploads one local file to a remote URL through OkHttpTool.
 * While the upload runs, progress callbacks become "uploadFileProgress" events on the JavaScript
 * device event emitter. When it ends, the result is resolved on the caller's promise. Both the
 * events and the result carry the caller's jobId so JavaScript can match them to the request.
 */
package com.evnefen;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.zallario.apk.OkHttpTool;
import com.zallario.apk.ProgressListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.Call;

class UploadModule extends ReactContextBaseJavaModule {

    private Map<String, Call> mCurrentHttpCall = new HashMap<>(2);

    public UploadModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        // Keeps its own reference to the context because sendEvent needs it to reach the
        // JavaScript event emitter.
        myReactContext = reactContext;
    }

    private ReactApplicationContext myReactContext;

    @Nonnull
    @Override
    public String getName() {
        // JavaScript reaches this module through NativeModules under this name.
        return "UploadModule";
    }


    @ReactMethod
    public void uploadFile(ReadableMap config, final Promise callback) {
        // The config map must supply jobId, params (extra form values), remoteUrl and path, the
        // local file to upload.
        final String jobId = config.getString("jobId");
        final ReadableMap params = config.getMap("params");
        String url = config.getString("remoteUrl");
        final String filePath = config.getString("path");

        Map<String, File> files = new HashMap<>();
        // Exactly one file is sent, under the key "file".
        files.put("file", new File(filePath));

        // params is converted to a plain HashMap so OkHttpTool can take it as ordinary Java values
        // alongside the file map.
        OkHttpTool.uploadinghttpPostWithFile(url, params.toHashMap(), files, new ProgressListener() {
            @Override
            public void onProgress(long currentBytes, long contentLength, boolean done) {
                WritableMap res = Arguments.createMap();

                res.putInt("currentBytes", (int) currentBytes);
                res.putInt("contentLength", (int) contentLength);
                // The value is a percentage rather than a fraction, for example 512 of 2048 bytes
                // gives 512 / 2048 × 100 = 25.0.
                res.putDouble("progress", currentBytes * 1.00 / contentLength * 1.00 * 100);
                res.putBoolean("done", done);
                // Every progress event carries the jobId so that listeners can tell concurrent
                // uploads apart.
                res.putString("jobId", jobId);
                sendEvent("uploadFileProgress", res);
            }
        }, new OkHttpTool.ResponseCallback() {
            @Override
            public void onResponse(boolean success, int code, String body, Exception exception) {
                // This callback only ever resolves the promise, so callers check isSuccess and
                // responseCode. body is parsed as JSON with data, message and status fields; a
                // missing or non-JSON body leaves them empty (status 0).
                WritableMap res = Arguments.createMap();
                res.putBoolean("isSuccess", success);
                res.putInt("responseCode", code);

                WritableMap documentsUrl = Arguments.createMap();
                JSONObject jsonObject;
                try {
                    jsonObject = JSON.parseObject(body);
                } catch (JSONException e) {
                    jsonObject = null;
                }
                // A parse failure and a null parse result both fall back to an empty object, so
                // the getters below never run on null.
                if (jsonObject == null) {
                    jsonObject = new JSONObject();
                }
                String data = jsonObject.getString("data");
                documentsUrl.putString("data", data);
                documentsUrl.putString("message", jsonObject.getString("message"));
                documentsUrl.putInt("status", jsonObject.getIntValue("status"));
                res.putMap("response", documentsUrl);
                // The jobId is added to the resolved value too, matching the progress events for
                // this job.
                res.putString("jobId", jobId);
                callback.resolve(res);
            }
        });
    }

    /**
     * Emits on RCTDeviceEventEmitter, so JavaScript receives the events through DeviceEventEmitter
     * listeners registered under eventName.
     */
    private void sendEvent(String eventName, @Nullable WritableMap msg) {
        myReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, msg);
    }
}
