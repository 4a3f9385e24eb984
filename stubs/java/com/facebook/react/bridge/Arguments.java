// Stand-in for the React Native bridge (React Native cannot run here): only the members this project calls.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }
}
