// Stand-in for the React Native bridge (React Native cannot run here): only the members this project calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

/** The context the host hands to packages; the host sets the current activity and the event emitter. */
public class ReactApplicationContext extends ContextWrapper {
    private Activity currentActivity;
    private DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;

    public ReactApplicationContext(Context context) {
        super(context);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /** Whoever plays JavaScript receives every emitted device event here. */
    public void setEventEmitter(DeviceEventManagerModule.RCTDeviceEventEmitter emitter) {
        eventEmitter = emitter;
    }

    /** Only RCTDeviceEventEmitter is asked for by this project. */
    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        return type.cast(eventEmitter);
    }
}
