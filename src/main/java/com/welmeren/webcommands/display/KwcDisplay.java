/*
 * Second-level dispatcher for display commands: it reads "cmd" from the same message, hands the
 * whole message and WebView to a new subcommand, then runs it. Because each subcommand gets the
 * same data, the request's id and js fields drive their replies. The subcommand classes have
 * package-private constructors, so outside this package only this dispatcher can create them.
 */
package com.welmeren.webcommands.display;

import android.webkit.WebView;

import com.welmeren.util.KLog;
import com.welmeren.webcommands.KWebCommand;

import org.json.JSONObject;

/*
 * The KwcDisplay will execute the data sent from the JS. Within the webCommandData object is the 'cmd'.
 * This tells us what we want to do. For example: pair, unpair, connect, disconnect, order.
 */
public class KwcDisplay extends KWebCommand {
    private static final String TAG = "KwcDisplay";

    public KwcDisplay(String webCommand, JSONObject webCommandData, WebView webView) {
        super(webCommand, webCommandData, webView);
    }

    @Override
    public void execute() {
        KLog.d(TAG, "execute");

        try {
            KWebCommand webCommand = null;

            // getString throws if "cmd" is absent, so the catch below prints the trace and nothing
            // runs.
            String cmd = webCommandData.getString("cmd");
            if (cmd != null) {
                switch (cmd) {
                    case "discover":
                        webCommand = new KwcDisplayDiscover("discover", webCommandData, webView);
                        break;
                    case "pair":
                        webCommand = new KwcDisplayPair("pair", webCommandData, webView);
                        break;
                    case "unpair":
                        webCommand = new KwcDisplayUnpair("unpair", webCommandData, webView);
                        break;
                    case "connect":
                        webCommand = new KwcDisplayConnect("connect", webCommandData, webView);
                        break;
                    case "disconnect":
                        webCommand = new KwcDisplayDisconnect("disconnect", webCommandData, webView);
                        break;
                    case "order":
                        webCommand = new KwcDisplayOrder("order", webCommandData, webView);
                        break;
                    case "payment":
                        webCommand = new KwcDisplayPayment("payment", webCommandData, webView);
                        break;
                    // An unknown cmd leaves webCommand null, so nothing runs and no reply is sent.
                    default:
                        System.out.println(TAG + ": The Display cmd " + cmd + " is unrecognised.");
                        break;
                }

                if (webCommand != null) {
                    webCommand.execute();
                }
            }

        } catch (Exception ex) {
            // Also catches anything a subcommand's execute throws; nothing is reported to the
            // page.
            ex.printStackTrace();
        }
    }

}
