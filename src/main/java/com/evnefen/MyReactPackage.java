/*
 * Registers the app's native modules with React Native: each bridge context gets a new
 * CloudPhoneModule and UploadModule, and the package supplies no custom view managers.
 */
package com.evnefen;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

public class MyReactPackage implements ReactPackage {

    @Override
    public @Nonnull
    List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        return Arrays.asList(
                new CloudPhoneModule(reactContext),
                new UploadModule(reactContext)
        );
    }

    @Override
    public @Nonnull
    List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // An empty list tells React Native this package adds no native UI components.
        return Arrays.asList();
    }
}
