/*
 * React Native module that lets JavaScript open the APK upload screen for one cloud phone, passing
 * the device token and the API base URL along with it.
 */
package com.evnefen;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.zallario.apk.QueryApkActivity;

import javax.annotation.Nonnull;

/**
 * Exposed to JavaScript as CloudPhoneModule: opens the APK upload screens for a cloud phone.
 */
public class CloudPhoneModule extends ReactContextBaseJavaModule {

    public CloudPhoneModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "CloudPhoneModule";
    }

    /**
     * phone must hold deviceId, id and deviceName (see PhoneModal). The promise resolves with the
     * phone's map once the screen has been started.
     */
    @ReactMethod
    public void openUploadApk(ReadableMap phone, String deviceToken, String apiUrl, Promise promise) {
        PhoneModal phoneModal = new PhoneModal(phone);
        // getCurrentActivity can be null when no activity is in front; only deviceId is taken from
        // the map and passed on.
        QueryApkActivity.open(getCurrentActivity(), deviceToken, apiUrl, phoneModal.deviceId);
        // Resolved as soon as the screen has been opened, not once any upload finishes.
        promise.resolve(phoneModal.getWriteMap());
    }
}
