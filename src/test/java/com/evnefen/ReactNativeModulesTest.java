/*
 * Robolectric tests that drive the React Native modules of MyReactPackage the way the JS host
 * does. call finds a @ReactMethod by module and method name through reflection. It puts a Promise
 * that completes a CompletableFuture in the last argument slot and waits for the resolved map. The
 * upload tests run against a local UploadApiStandIn server and record every emitted event; the
 * chooser test checks the intent the module starts.
 */
package com.evnefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.zallario.apk.QueryApkActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stub.upload.UploadApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class ReactNativeModulesTest {
    private final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    /**
     * Filled by the event emitter that upload installs; tests read the last entry as the final
     * progress report.
     */
    private final List<Map<String, Object>> events = new ArrayList<>();
    private UploadApiStandIn api;

    @After
    public void tearDown() {
        if (api != null) api.stop();
    }

    /** Calls a @ReactMethod of the module MyReactPackage gives under that name, as the host does. */
    private Map<String, Object> call(String module, String name, Object... args) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        // Callers pass null as the last argument to leave room for this Promise.
        args[args.length - 1] = (Promise) result::complete;
        for (NativeModule m : new MyReactPackage().createNativeModules(context)) {
            for (Method method : m.getClass().getMethods()) {
                // Every matching method is invoked; when none matches, the future never completes
                // and the get below fails with a TimeoutException after 10 s.
                if (m.getName().equals(module) && method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                    method.setAccessible(true);
                    method.invoke(m, args);
                }
            }
        }
        // The resolved value must be a WritableMap; toHashMap turns it into plain Java values for
        // assertEquals.
        return ((WritableMap) result.get(10, TimeUnit.SECONDS)).toHashMap();
    }

    private Map<String, Object> upload(byte[] content, String path) throws Exception {
        File dir = Files.createTempDirectory("rn").toFile();
        api = new UploadApiStandIn(new File(dir, "stored")).start();
        File file = new File(dir, "a.apk");
        Files.write(file.toPath(), content);
        context.setEventEmitter((eventName, data) -> events.add(((WritableMap) data).toHashMap()));
        WritableMap params = Arguments.createMap();
        params.putString("token", "t1");
        WritableMap config = Arguments.createMap();
        config.putString("jobId", "j1");
        config.putString("path", file.getPath());
        config.putString("remoteUrl", api.getUrl().replace("/upload", path));
        config.putMap("params", params);
        return call("UploadModule", "uploadFile", config, null);
    }

    @Test
    public void uploadFileSendsTheFileWithProgressAndResolvesTheAnswer() throws Exception {
        byte[] content = "apk bytes".getBytes();
        Map<String, Object> res = upload(content, "/upload");
        assertEquals(true, res.get("isSuccess"));
        assertEquals(200, res.get("responseCode"));
        assertEquals("j1", res.get("jobId"));
        Map<?, ?> response = (Map<?, ?>) res.get("response");
        assertEquals(200, response.get("status"));
        JSONObject data = JSON.parseObject((String) response.get("data"));
        // 9 is the byte length of "apk bytes".
        assertEquals(9, data.getIntValue("size"));
        assertEquals("t1", data.getJSONObject("fields").getString("token"));
        assertEquals("apk bytes", new String(Files.readAllBytes(new File(api.getStoreDir(), "a.apk").toPath())));
        Map<String, Object> last = events.get(events.size() - 1);
        assertEquals(true, last.get("done"));
        // The last event is marked done, with progress 100.0 as a double.
        assertEquals(100.0, last.get("progress"));
        assertEquals("j1", last.get("jobId"));
    }

    @Test
    public void nonOkAnswerResolvesWithIsSuccessFalse() throws Exception {
        // An empty file is answered with 400, which still resolves the promise rather than
        // rejecting it.
        Map<String, Object> res = upload(new byte[0], "/upload");
        assertEquals(false, res.get("isSuccess"));
        assertEquals(400, res.get("responseCode"));
        assertEquals(400, ((Map<?, ?>) res.get("response")).get("status"));
    }

    @Test
    public void answerThatIsNotJsonStillResolves() throws Exception {
        Map<String, Object> res = upload("apk bytes".getBytes(), "/none"); // the server's own 404 page
        assertEquals(false, res.get("isSuccess"));
        assertEquals(404, res.get("responseCode"));
        // The body is not JSON, so the response map holds status 0 while responseCode keeps the
        // real 404.
        assertEquals(0, ((Map<?, ?>) res.get("response")).get("status"));
    }

    @Test
    public void openUploadApkStartsTheApkChooserForThePhone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context.setCurrentActivity(activity);
        WritableMap phone = Arguments.createMap();
        phone.putInt("deviceId", 7);
        phone.putInt("id", 3);
        phone.putString("deviceName", "p7");
        // Arguments are the phone map, the device token, the upload URL and the Promise slot.
        Map<String, Object> res = call("CloudPhoneModule", "openUploadApk", phone, "tok", "http://127.0.0.1:1/upload", null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QueryApkActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("tok", intent.getStringExtra("deviceToken"));
        assertEquals("http://127.0.0.1:1/upload", intent.getStringExtra("uploadUrl"));
        assertEquals(7, intent.getIntExtra("deviceId", 0));
        // The promise resolves with the same phone map it was given.
        assertEquals(phone.toHashMap(), res);
    }
}
