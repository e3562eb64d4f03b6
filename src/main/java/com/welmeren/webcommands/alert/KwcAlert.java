/*
 * Handles the alert command by playing the notification sound; it sends no promise callback, so
 * the page gets no reply.
 */
package com.welmeren.webcommands.alert;

import android.webkit.WebView;

import com.welmeren.util.AlertSoundManager;
import com.welmeren.webcommands.KWebCommand;

import org.json.JSONObject;

public class KwcAlert extends KWebCommand{

    public KwcAlert(String webCommand, JSONObject webCommandData, WebView webView) {
        super(webCommand, webCommandData, webView);
    }

    @Override
    public void execute() {
        AlertSoundManager.defaultInstance().playNotificationSound();
    }
}
