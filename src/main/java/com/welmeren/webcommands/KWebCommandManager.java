/*
 * Single entry point for messages the page sends to native code. setupWebCommands must run first:
 * it stores the WebView and exposes the shared instance to JavaScript as AndroidWebCommand. Each
 * call to webMessageToNative parses the JSON text, picks a command class from its "webCommand"
 * field, builds a new instance with the full message and that WebView, and runs execute on it.
 * Failures are printed and never reported back to the page.
 */
package com.welmeren.webcommands;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.welmeren.util.KLog;
import com.welmeren.webcommands.alert.KwcAlert;
import com.welmeren.webcommands.config.KwcConfig;
import com.welmeren.webcommands.display.KwcDisplay;
import com.welmeren.webcommands.integrations.KwcAppsFlyerEvent;
import com.welmeren.webcommands.intercom.KwcIntercomSupport;
import com.welmeren.webcommands.intercom.KwcSetIntercomPerson;
import com.welmeren.webcommands.printing.KwcFindPrinters;
import com.welmeren.webcommands.printing.KwcPrintFunction;

import org.json.JSONObject;
import org.json.JSONTokener;

public class KWebCommandManager {

    private static String TAG = KWebCommandManager.class.getSimpleName();
    /**
     * Created eagerly when the class loads; every caller shares this one instance and its WebView.
     */
    private static final KWebCommandManager sharedInstance = new KWebCommandManager();

    // WebView
    private WebView webView;


    private KWebCommandManager() {
    }

    public static KWebCommandManager sharedInstance() {
        return sharedInstance;
    }

    /**
     * Calling this again with another WebView replaces the stored one for all later commands,
     * while the earlier WebView stays registered.
     */
    public void setupWebCommands(WebView webView) {
        this.webView = webView;
        webView.addJavascriptInterface(this, "AndroidWebCommand");
    }


    /**
     * Called by the WebView from JavaScript on a background thread rather than the UI thread,
     * which is why commands send replies through runJavascriptFromBackground. For example,
     * {"webCommand":"alert"} creates a KwcAlert and plays a sound.
     */
    @JavascriptInterface
    public void webMessageToNative(String jsonString) {
        KLog.d(TAG, ": webMessageToNative: " + jsonString);
        try {
            KWebCommand webCommand = null;

            // Parse the JSON payload
            JSONObject webCommandData = new JSONObject(new JSONTokener(jsonString));

            // Look for webCommand in the JSON message
            String webCommandName = webCommandData.getString("webCommand");

            // Decide which command to add in
            switch (webCommandName) {
                case KwcConstants.KWC_ALERT:
                    webCommand = new KwcAlert(KwcConstants.KWC_ALERT, webCommandData, webView);
                    break;
                case KwcConstants.KWC_APPS_FLYER_EVENT:
                    webCommand = new KwcAppsFlyerEvent(KwcConstants.KWC_APPS_FLYER_EVENT, webCommandData, webView);
                    break;
                case KwcConstants.KWC_CONFIG:
                    webCommand = new KwcConfig(KwcConstants.KWC_CONFIG, webCommandData, webView);
                    break;
                case KwcConstants.KWC_DISPLAY:
                    webCommand = new KwcDisplay(KwcConstants.KWC_DISPLAY, webCommandData, webView);
                    break;
                case KwcConstants.KWC_INTERCOM_SET_PERSON:
                    webCommand = new KwcSetIntercomPerson(KwcConstants.KWC_INTERCOM_SET_PERSON, webCommandData, webView);
                    break;
                case KwcConstants.KWC_INTERCOM_SUPPORT:
                    webCommand = new KwcIntercomSupport(KwcConstants.KWC_INTERCOM_SUPPORT, webCommandData, webView);
                    break;
                case KwcConstants.KWC_PRINTING_FIND_PRINTERS:
                    webCommand = new KwcFindPrinters(KwcConstants.KWC_PRINTING_FIND_PRINTERS, webCommandData, webView);
                    break;
                case KwcConstants.KWC_PRINTING_PRINT:
                    webCommand = new KwcPrintFunction(KwcConstants.KWC_PRINTING_PRINT, webCommandData, webView);
                    break;
                case KwcConstants.KWC_WEBKIT_TEST:
                    webCommand = new KWebCommand(KwcConstants.KWC_WEBKIT_TEST, webCommandData, webView);
                    break;
                // An unknown name leaves webCommand null, so nothing runs and the page gets no
                // reply.
                default:
                    System.out.println(TAG + ": " + webCommandName + " is unrecognised.");
            }

            // Now, launch the chosen command
            if (webCommand != null) {
                webCommand.execute();
            }
        } catch (Exception ex) {
            // Catches malformed JSON, a missing "webCommand" field and anything thrown by execute,
            // including the base class's refusal of non-test names.
            ex.printStackTrace();
        }
    }

}
