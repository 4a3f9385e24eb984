// Stand-in for the React Native bridge (React Native cannot run here): only the members this project calls.
package com.facebook.react.bridge;

/** A map for JavaScript; made by Arguments.createMap(). */
public class WritableMap extends ReadableMap {
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putMap(String key, ReadableMap value) {
        values.put(key, value);
    }
}
