/*
 * Activity with no UI that forwards its launch intent to WeChatModule.handleIntent and finishes
 * immediately, the same as WXEntryActivity.
 */
package com.quaberio.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.theweflex.react.WeChatModule;

public class WXPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatModule.handleIntent(getIntent());
        finish();
    }
}
