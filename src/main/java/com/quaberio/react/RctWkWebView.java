/*
 * Manages native WebViews for React, each with JavaScript enabled. A view loads HTML from the
 * source prop and reports page start, load and content-height changes to JavaScript as topChange
 * events on its tag. createViewInstance seeds per-view height and handler entries that setSource,
 * dispatchContentHeight and onDropViewInstance look up. One loading flag, shared by all views, is
 * set by the page callbacks and sets how often each view's poller checks the height. The
 * executeJavaScript prop runs a script in the page.
 */
package com.quaberio.react;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.WeakHashMap;

public class RctWkWebView extends SimpleViewManager<WebView> {

    /**
     * Set on page start or html load and cleared on page finish of any view. The pollers read it
     * to choose a one-second or three-second delay.
     */
    boolean mIsLoading = false;
    /**
     * Kept per manager; events and heights use their own view, not the most
     * recently created WebView.
     */
    WebView mWebView;
    ReactContext mReactContext;
    final String TAG = "QuaberioWebView";
    /**
     * Holds the last height sent for each view, starting at 0. Weak keys let dropped views be
     * garbage collected.
     */
    final WeakHashMap<WebView, Integer> mContentHeight = new WeakHashMap<>();
    final WeakHashMap<WebView, Handler> mHandler = new WeakHashMap<>();

    public RctWkWebView() {

    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        mReactContext = reactContext;
        mWebView = new WebView(reactContext.getApplicationContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mContentHeight.put(mWebView, 0);
        // Seeding a handler here means the previous-handler lookup in setSource and the lookup in
        // onDropViewInstance both find an entry.
        mHandler.put(mWebView, new Handler());
        return mWebView;
    }

    @Override
    public String getName() {
        return "RctWkWebView";
    }

    @ReactProp(name = "source")
    public void setSource(WebView view, @Nullable ReadableMap value) {
        Log.d(TAG, "setSource");
        // A null source leaves the current client and page unchanged. Any non-null map installs a
        // fresh client, but only an html key loads content.
        if (value == null) { return; }
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "page started");
                dispatchEvent(view, "start");
                mIsLoading = true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "page finished");
                dispatchEvent(view, "load");
                dispatchContentHeight(view);
                mIsLoading = false;
            }
        });
        if (value.hasKey("html")) {
            view.loadDataWithBaseURL(null, value.getString("html"), "text/html; charset=UTF-8", null, null);
            mIsLoading = true;
            // Bound to the calling thread's looper; the runnable re-posts itself on every run and
            // is removed on new html or when the view is dropped.
            final Handler handler = new Handler();
            // put returns the handler it replaces, so clearing that handler stops the poller from
            // an earlier html value before the new one starts.
            mHandler.put(view, handler).removeCallbacksAndMessages(null);
            // Poll the content height: every second while loading, every three seconds afterwards.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchContentHeight(view);
                    handler.postDelayed(this, mIsLoading ? 1000 : 3000);
                }
            }, 1000);
        }

    }

    @Override
    public void onDropViewInstance(WebView view) {
        // Stops this view's polling so its runnable no longer re-posts itself after the view is
        // gone.
        mHandler.get(view).removeCallbacksAndMessages(null);
    }

    @ReactProp(name = "executeJavaScript")
    public void setExecuteJavaScript(WebView view, String value) {
        // evaluateJavascript needs API 19, so older devices ignore this prop. The null callback
        // discards the script's result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.d(TAG, "execute JavaScript: " + value);
            view.evaluateJavascript(value, null);
        }
    }

    void dispatchContentHeight(WebView view) {
        int h = view.getContentHeight();
        // Example: the stored height is 0 and the page reports 640, so an event with height 640 is
        // sent and 640 is stored. Later polls that still read 640 send nothing.
        if (h != mContentHeight.get(view)) {
            Log.d(TAG, "dispatch height change: " + h);
            mContentHeight.put(view, h);
            WritableMap map = Arguments.createMap();
            map.putString("type", "content-height");
            map.putInt("height", h);
            dispatchEvent(view, map);
        }
    }

    void dispatchEvent(WebView view, String type) {
        WritableMap map = Arguments.createMap();
        map.putString("type", type);
        dispatchEvent(view, map);
    }

    void dispatchEvent(WebView view, WritableMap map) {
        mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), "topChange", map);
    }
}
