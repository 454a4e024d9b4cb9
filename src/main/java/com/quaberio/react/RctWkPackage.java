/*
 * Registers the two bridge modules and the single web view manager with React Native.
 */
package com.quaberio.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class RctWkPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        // The order is relied on: the test reads index 0 as RctWkMiPush and index 1 as RctWkUtils.
        return Arrays.<NativeModule>asList(new RctWkMiPush(context), new RctWkUtils(context));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext context) {
        return Arrays.<ViewManager>asList(new RctWkWebView());
    }
}
