package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evnefen.MyReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stub.upload.UploadApiStandIn;

/**
 * Plays the React Native host: loads MyReactPackage, plays JavaScript (receives device events,
 * calls the @ReactMethod methods by name) and prints what comes back.
 * Run: mvn -q test -Dtest=ReactNativeModulesExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeModulesExample {

    @Test
    public void run() throws Exception {
        File dir = Files.createTempDirectory("rn-example").toFile();
        UploadApiStandIn api = new UploadApiStandIn(new File(dir, "stored")).start();

        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.setEventEmitter((eventName, data) ->
                System.out.println("JS event " + eventName + " " + ((ReadableMap) data).toHashMap()));
        Map<String, NativeModule> modules = new HashMap<>();
        for (NativeModule module : new MyReactPackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
        System.out.println("native modules: " + modules.keySet());

        // UploadModule.uploadFile({jobId, path, remoteUrl, params})
        File apk = new File(dir, "demo.apk");
        Files.write(apk.toPath(), new byte[100 * 1024]);
        WritableMap params = Arguments.createMap();
        params.putString("token", "token-1");
        WritableMap config = Arguments.createMap();
        config.putString("jobId", "job-1");
        config.putString("path", apk.getPath());
        config.putString("remoteUrl", api.getUrl());
        config.putMap("params", params);
        CompletableFuture<Object> uploaded = new CompletableFuture<>();
        call(modules.get("UploadModule"), "uploadFile", config, (Promise) uploaded::complete);
        System.out.println("uploadFile resolved: " + ((ReadableMap) uploaded.get(10, TimeUnit.SECONDS)).toHashMap());

        // CloudPhoneModule.openUploadApk(phone, deviceToken, apiUrl)
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context.setCurrentActivity(activity);
        WritableMap phone = Arguments.createMap();
        phone.putInt("deviceId", 7);
        phone.putInt("id", 3);
        phone.putString("deviceName", "phone-7");
        CompletableFuture<Object> opened = new CompletableFuture<>();
        call(modules.get("CloudPhoneModule"), "openUploadApk", phone, "token-1", api.getUrl(),
                (Promise) opened::complete);
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("started " + started.getComponent().getClassName() + " extras " + started.getExtras());
        System.out.println("openUploadApk resolved: " + ((ReadableMap) opened.get()).toHashMap());
        api.stop();
    }

    /** As the host does: finds the @ReactMethod by name and invokes it. */
    private static void call(NativeModule module, String name, Object... args) throws Exception {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                method.setAccessible(true);
                method.invoke(module, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }
}
