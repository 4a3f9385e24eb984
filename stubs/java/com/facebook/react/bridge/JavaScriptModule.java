// Stand-in for the React Native bridge (React Native cannot run here): only the members this project calls.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
