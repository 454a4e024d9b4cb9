/*
 * React Native module, exposed as WkUtils, that lets JavaScript turn the fullscreen flag of the
 * current activity's window on or off.
 */
package com.quaberio.react;

import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

public class RctWkUtils extends ReactContextBaseJavaModule {

    public RctWkUtils(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "WkUtils";
    }

    @ReactMethod
    public void setFullscreen(final boolean value) {
        // Window flags are changed on the UI thread. If no activity is attached when the runnable
        // runs, nothing happens.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getCurrentActivity() == null) { return; }
                int flag = value ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;
                // The mask limits the change to FLAG_FULLSCREEN, so passing false clears only that
                // bit and leaves the other flags alone.
                getCurrentActivity().getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
    }
}
