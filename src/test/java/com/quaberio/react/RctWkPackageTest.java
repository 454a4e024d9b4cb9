/*
 * Robolectric tests that drive the package's modules and view manager against a context whose
 * JavaScript modules record each call's arguments in js.calls. JUnit builds a new instance per
 * test, so the fields give every test fresh modules, a fresh WebView and an empty call list. The
 * first test checks window flags, push registration, page loads and script evaluation. The second
 * routes push callbacks to JavaScript. The third sends WeChat answers through the entry
 * activities.
 */
package com.quaberio.react;

import static android.view.WindowManager.LayoutParams.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.Bundle;
import android.webkit.WebView;

import com.facebook.react.bridge.*;
import com.facebook.react.uimanager.ThemedReactContext;
import com.quaberio.wxapi.*;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.theweflex.react.*;
import com.xiaomi.mipush.sdk.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RctWkPackageTest {

    Activity activity = Robolectric.setupActivity(Activity.class);
    JavaScriptStandIn js = new JavaScriptStandIn(activity);
    List<NativeModule> modules = new RctWkPackage().createNativeModules(js.context);
    RctWkWebView manager = (RctWkWebView) new RctWkPackage().createViewManagers(js.context).get(0);
    /**
     * This view is the one whose events are asserted; its id is set to 7 below, so each event it
     * sends carries 7 as its target.
     */
    WebView view = manager.createView(new ThemedReactContext(js.context, activity), null);
    ShadowLooper looper = shadowOf(activity.getMainLooper());

    @Test
    public void example() throws Exception {
        RctWkUtils utils = (RctWkUtils) modules.get(1);
        var attributes = activity.getWindow().getAttributes();
        utils.setFullscreen(true);
        ((RctWkMiPush) modules.get(0)).registerPush("example-app", "example-key");
        // Runs tasks posted to the main looper so that work queued by setFullscreen and
        // registerPush takes effect before the checks.
        looper.idle();
        js.context.onHostResume(activity);
        view.setId(7);
        manager.createView(new ThemedReactContext(js.context, activity), null);
        activity.getWindow().addFlags(FLAG_KEEP_SCREEN_ON);
        // The keep-screen-on flag is added before this call, and the later check expects both
        // flags, so turning fullscreen on does not clear other flags.
        utils.setFullscreen(true);
        // An empty HTML source followed by the page-load callbacks yields exactly two topChange
        // events, start then load, as asserted below.
        manager.setSource(view, JavaOnlyMap.of("html", ""));
        shadowOf(view).performSuccessfulPageLoadClientCallbacks();
        manager.setSource(view, JavaOnlyMap.of("html", "<h1>Hello</h1>"));
        manager.setExecuteJavaScript(view, "document.title = 'Hello'");
        Intent pushService = null;
        // The push service is started off the test thread, so this polls up to 100 times at 50 ms,
        // about five seconds, before giving up with null.
        for (int i = 0; pushService == null && i < 100; i++) {
            Thread.sleep(50);
            pushService = shadowOf(activity.getApplication()).getNextStartedService();
        }
        looper.idle();
        SharedPreferences prefs = activity.getSharedPreferences("mipush", 0);
        System.out.println("window flags: " + Integer.toHexString(attributes.flags)
                + "\npush service: " + pushService + "\nJavaScript received: " + js.calls);

        int both = FLAG_FULLSCREEN | FLAG_KEEP_SCREEN_ON;
        assertEquals(both, attributes.flags & both);
        assertEquals("com.xiaomi.mipush.REGISTER_APP", pushService.getAction());
        // Registration is expected to store the app id and key under appId and appToken in the
        // mipush preferences.
        assertEquals("example-app example-key", prefs.getString("appId", null) + " " + prefs.getString("appToken", null));
        var loaded = shadowOf(view).getLastLoadDataWithBaseURL();
        assertEquals("<h1>Hello</h1> text/html; charset=UTF-8", loaded.data + " " + loaded.mimeType);
        assertEquals(asList(asList(7, "topChange", JavaOnlyMap.of("type", "start")),
                asList(7, "topChange", JavaOnlyMap.of("type", "load"))), js.calls);
        assertEquals("document.title = 'Hello'", shadowOf(view).getLastEvaluatedJavascript());
        utils.setFullscreen(false);
        looper.idle();
        // After fullscreen is switched off, only FLAG_KEEP_SCREEN_ON of the two flags remains.
        assertEquals(FLAG_KEEP_SCREEN_ON, attributes.flags & both);
        manager.onDropViewInstance(view);
        // Dropping the view must leave nothing scheduled on the main looper.
        assertTrue(looper.getNextScheduledTaskTime().isZero());
    }

    @Test
    public void pushResultsAndClicksReachJavaScript() {
        var result = new MiPushCommandMessage();
        result.setCommand("register");
        result.setCommandArguments(asList("registration-id"));
        var click = new MiPushMessage();
        click.setTitle("Hello");
        click.setExtra(Collections.singletonMap("page", "home"));
        var receiver = new RctWkMiPushReceiver();
        // With no instance, the receiver drops the result; recreating the modules below makes the
        // same callbacks reach JavaScript.
        RctWkMiPush.sInstance = null;
        receiver.onCommandResult(activity, result);
        assertEquals(0, js.calls.size());

        new RctWkPackage().createNativeModules(js.context);
        receiver.onCommandResult(activity, result);
        receiver.onNotificationMessageClicked(activity, click);
        // Fields that are null or unset, such as reason, messageId and description, are absent
        // from the recorded JSON.
        assertEquals(asList(
                asList("mipush.command_result", "{\n  \"command\": \"register\",\n  \"commandArguments\": [\n    \"registration-id\"\n  ],\n  \"resultCode\": 0\n}"),
                asList("mipush.click_message", "{\n  \"title\": \"Hello\",\n  \"extra\": {\n    \"page\": \"home\"\n  }\n}")), js.calls);
    }

    @Test
    public void weChatAnswersReachJavaScriptAndTheActivitiesClose() throws Exception {
        var weChat = (WeChatModule) new WeChatPackage().createNativeModules(js.context).get(0);
        // initialize must run before the answers arrive; registerApp's callback result is ignored
        // here.
        weChat.initialize();
        weChat.registerApp("wx-app", args -> { });
        var auth = new SendAuth.Resp();
        auth.code = "auth-code";
        PayResp pay = new PayResp();
        pay.returnKey = "pay-key";
        // Each entry activity is expected to finish as soon as it has handled the answer.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(auth)).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(pay)).setup().get().isFinishing());
        // This launch changes only wx_token_key; the count of two below shows that it reaches no
        // JavaScript.
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(auth).putExtra("wx_token_key", "forged")).setup();

        assertEquals(2, js.calls.size());
        // Both answers are sent under the event name WeChat_Resp, in arrival order: auth first,
        // then pay.
        assertEquals("WeChat_Resp", js.calls.get(1).get(0));
        assertEquals("auth-code", ((ReadableMap) js.calls.get(0).get(1)).getString("code"));
        assertEquals("pay-key", ((ReadableMap) js.calls.get(1).get(1)).getString("returnKey"));
    }

    /**
     * Builds an Intent shaped like a WeChat answer: the response is serialised into extras, plus
     * the token key, content, SDK version, sending package and a checksum over those three values.
     */
    Intent fromWeChat(BaseResp resp) throws Exception {
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        // The SDK's own checksum.
        Object checksum = Class.forName("com.tencent.mm.sdk.a.a.b").getMethod("a", String.class, int.class, String.class)
                .invoke(null, "weixin://answer", 1, "com.tencent.mm");
        return new Intent().putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "weixin://answer")
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", (byte[]) checksum);
    }
}
