/*
 * A Robolectric shadow for WebView that keeps every evaluated script in a static list shared by
 * all tests until the harness clears it.
 */
package com.welmeren.androidapp;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's WebView, keeping every script that the app evaluates in the page.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /**
     * Copy-on-write, so awaitScript can remove an entry while it iterates over the list.
     */
    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        // The shadow's own handling still runs after the script is recorded.
        super.evaluateJavascript(script, callback);
    }
}
