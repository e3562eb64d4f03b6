/*
 * Hosts the web app in a full-screen WebView that talks to native code through the command bridge.
 * Each touch passes a swipe detector first, which turns three-finger vertical swipes into a reload
 * or a fresh load of the web app URL. onCreate stores the activity in the static field before
 * anything else. On Android 12 and later it also asks for the Bluetooth connect permission when it
 * is missing.
 */
package com.welmeren.androidapp;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmeren.util.PermissionsManager;
import com.welmeren.util.TripleSwipeDetector;
import com.welmeren.util.TripleSwipeListener;
import com.welmeren.webcommands.KWebCommandManager;

/**
 * The start: shows the web app in a WebView and registers the AndroidWebCommand bridge. A
 * three-finger swipe down reloads the page; up loads the web app URL again.
 */
public class MainActivity extends Activity implements TripleSwipeListener {

    /**
     * Set in onCreate and read by AppConfig.configObject to get the application context; it is
     * null until the first onCreate.
     */
    public static MainActivity mainActivity;

    private WebView webView;
    private final TripleSwipeDetector tripleSwipeDetector = new TripleSwipeDetector(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        // Registered before the first load, so the page has the bridge from its start.
        KWebCommandManager.sharedInstance().setupWebCommands(webView);
        webView.loadUrl(AppConfig.sharedInstance().webAppUrl(this));

        // Printing to Bluetooth printers needs this runtime permission from Android 12 on
        String[] bluetoothPermissions = { Manifest.permission.BLUETOOTH_CONNECT };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && !PermissionsManager.getInstance().hasAllPermissions(this, bluetoothPermissions)) {
            PermissionsManager.getInstance().requestPermissions(this, bluetoothPermissions);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every touch, but the event still goes on, so ordinary taps reach the
        // page.
        tripleSwipeDetector.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSwipedDown(MotionEvent e) {
        webView.reload();
    }

    @Override
    public void onSwipedUp(MotionEvent e) {
        webView.loadUrl(AppConfig.sharedInstance().webAppUrl(this));
    }
}
