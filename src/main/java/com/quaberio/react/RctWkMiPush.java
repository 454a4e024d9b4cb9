/*
 * React Native module, reachable from JavaScript as WkMiPush, that registers the app with MiPush
 * and forwards command results and message clicks to JavaScript as device events. The constructor
 * saves itself in a static field so code outside the bridge can reach it through getInstance,
 * which returns null before any instance exists and the newest one afterwards.
 */
package com.quaberio.react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RctWkMiPush extends ReactContextBaseJavaModule {

    static RctWkMiPush sInstance;

    public RctWkMiPush(ReactApplicationContext context) {
        super(context);
        RctWkMiPush.sInstance = this;
    }

    @Override
    public String getName() {
        return "WkMiPush";
    }

    @ReactMethod
    public void registerPush(String appId, String appKey) {
        MiPushClient.registerPush(getReactApplicationContext(), appId, appKey);
    }

    /**
     * The JSON is sent as a two-space indented string, not a map, so JavaScript listeners must
     * parse it themselves.
     */
    public void onCommandResult(JSONObject data) throws JSONException {
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("mipush.command_result", data.toString(2));
    }

    public void onClickMessage(JSONObject data) throws JSONException {
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("mipush.click_message", data.toString(2));
    }

    public static RctWkMiPush getInstance() {
        return RctWkMiPush.sInstance;
    }
}
