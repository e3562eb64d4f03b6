/*
 * Starts a network scan for displays with itself as listener and, when the scan finishes, resolves
 * the page's promise with the devices found. Per-device IP resolution events are ignored here.
 */
package com.welmeren.webcommands.display;

import android.webkit.WebView;

import com.welmeren.display.bonjour.DisplayBJDevice;
import com.welmeren.display.bonjour.DisplayBJDiscover;
import com.welmeren.display.bonjour.DisplayBJDiscoverListener;
import com.welmeren.util.KLog;
import com.welmeren.webcommands.KWebCommand;

import java.util.ArrayList;

import org.json.JSONObject;

/*
 * This is responsible for discovering a new Display to pair.
 */
public class KwcDisplayDiscover extends KWebCommand implements DisplayBJDiscoverListener {

    private static String TAG = KwcDisplayDiscover.class.getSimpleName();

    KwcDisplayDiscover(String webCommand, JSONObject webCommandData, WebView webView) {
        super(webCommand, webCommandData, webView);
    }

    @Override
    public void execute() {
        KLog.d(TAG, "execute");

        DisplayBJDiscover.sharedInstance().scanForDisplays(webView.getContext(), this);
    }

    @Override
    public void onIpResolved(String id, String ip) {

    }

    /**
     * Each device becomes its stringRepresentation, and "devices" is set to the list's toString
     * text, not a JSON array: two devices a and b give "[a, b]", and no devices give "[]". Errors
     * are logged and no reply is sent.
     */
    @Override
    public void onScanFinished(ArrayList<DisplayBJDevice> devices) {
        KLog.d(TAG, "onScanFinished: devices: " + devices);

        try {
            ArrayList<String> dataArray = new ArrayList<>();
            for (int i=0; i<devices.size(); ++i)
            {
                dataArray.add(devices.get(i).stringRepresentation());
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("devices", dataArray.toString());

            promiseCallbackWithData(jsonObject);
        } catch (Exception e) {
            KLog.e(TAG, "onScanFinished: e: " + e);
        }
    }

}
