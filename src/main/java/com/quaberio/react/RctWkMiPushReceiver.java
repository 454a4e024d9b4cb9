/*
 * Converts push SDK callbacks into JSON objects and passes them to the current RctWkMiPush
 * instance: command results go to onCommandResult and notification clicks go to onClickMessage. If
 * no instance exists, the event is dropped. A JSONException is only logged.
 */
package com.quaberio.react;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RctWkMiPushReceiver extends PushMessageReceiver {

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        RctWkMiPush module = RctWkMiPush.getInstance();
        // Returning here loses the event rather than keeping it; the test expects no JavaScript
        // call while the instance is null.
        if (module == null) { return; }
        try {
            // org.json drops a key whose value is null, so a result with no reason has no reason
            // field; a register result with default fields gives only command, commandArguments
            // and resultCode 0.
            module.onCommandResult(new JSONObject()
                    .put("command", message.getCommand())
                    .put("commandArguments", new JSONArray(message.getCommandArguments()))
                    .put("resultCode", message.getResultCode())
                    .put("reason", message.getReason()));
        } catch (JSONException e) {
            Log.e("QuaberioMiPush", "command result", e);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        RctWkMiPush module = RctWkMiPush.getInstance();
        if (module == null) { return; }
        try {
            module.onClickMessage(new JSONObject()
                    .put("messageId", message.getMessageId())
                    .put("title", message.getTitle())
                    .put("description", message.getDescription())
                    .put("content", message.getContent())
                    .put("extra", new JSONObject(message.getExtra())));
        } catch (JSONException e) {
            Log.e("QuaberioMiPush", "click", e);
        }
    }
}
