/*
 * Base for every command the web page sends to native code: it holds the parsed request and the
 * WebView, and gives subclasses helpers to run JavaScript back in the page. A subclass overrides
 * execute and, once it has a result, calls one of the promiseCallback methods. That method reads
 * the request's "id" and "js" fields, wraps the result in a JSON payload, splices it into the
 * script and runs it on the UI thread. Only the test command may run the base execute without
 * throwing.
 */
package com.welmeren.webcommands;

import android.app.Activity;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.welmeren.util.KLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Matcher;

public class KWebCommand
{
    private static String TAG = KWebCommand.class.getSimpleName();
    /**
     * Regex for the literal $response$ marker in a page-supplied script; the dollar signs are
     * escaped so they are not read as anchors.
     */
    public static final String KwcResponsePlaceholderRegex = "(\\$response\\$)";

    // WebView
    protected WebView webView;

    // Request information
    private String webCommand;
    protected JSONObject webCommandData;

    public KWebCommand(String webCommand, JSONObject webCommandData, WebView webView) {
        this.webCommand = webCommand;
        this.webCommandData = webCommandData;
        this.webView = webView;
    }

    /**
     * The base class itself is created only for the test command; any other name reaching here
     * throws, and the caller catches and prints it.
     */
    public void execute() throws Exception {
        // Subclasses need to over-ride this
        if (!KwcConstants.KWC_WEBKIT_TEST.equals(webCommand)) {
            throw new Exception("Needs to be implemented by subclass");
        }
    }

    /**
     * Must be called on the UI thread, since WebView calls are not allowed from other threads; the
     * script's result value is ignored.
     */
    protected void runJavascript(String javascript) {
        KLog.d(TAG, "runJavascript: " + javascript);
        webView.evaluateJavascript(javascript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                System.out.println("KWebCommand: runJavascript: Finished");
            }
        });
    }

    /**
     * Posts the script to the UI thread through the WebView's context, so that context must be an
     * Activity or the cast throws.
     */
    protected void runJavascriptFromBackground(final String javascript) {
        KLog.d(TAG, "runJavascriptFromBackground: " + javascript);
        ((Activity) webView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                webView.evaluateJavascript(javascript, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        KLog.d(TAG, "runJavascriptFromBackground: Finished");
                    }
                });
            }
        });
    }

    protected void promiseCallbackEmpty() {
        promiseCallbackWithDataInternal(null, null);
    }

    protected void promiseCallbackWithData(JSONObject data) {
        promiseCallbackWithDataInternal(data, null);
    }

    protected void promiseCallbackWithData(JSONObject data, Error error) {
        promiseCallbackWithDataInternal(data, error);
    }

    protected void promiseCallbackWithData(JSONArray data) {
        promiseCallbackWithDataInternal(data, null);
    }

    protected void promiseCallbackWithData(JSONArray data, Error error) {
        promiseCallbackWithDataInternal(data, error);
    }

    /**
     * Every overload funnels here. A null data or error becomes JSON null, and an error is sent as
     * its toString text. quoteReplacement stops any $ or \ inside the payload from being read as
     * group references, and every occurrence of the marker is replaced.
     */
    private void promiseCallbackWithDataInternal(Object data, Error error) {
        KLog.d(TAG, "promiseCallbackWithDataInternal: " + (data != null ? data.toString() : ""));
        try {
            // If "id" or "js" is missing, getString throws and the catch below prints a message;
            // no script runs.
            String id  = webCommandData.getString("id");
            String js = webCommandData.getString("js");

            final JSONObject payloadObject = new JSONObject();
            payloadObject.put("id", id);
            payloadObject.put("error", (error != null) ? error.toString() : JSONObject.NULL);
            payloadObject.put("data", (data == null) ? JSONObject.NULL : data);

            // Builds the payload by replacing $response$ with the payload JSON
            String finalJs = js.replaceAll(KwcResponsePlaceholderRegex, Matcher.quoteReplacement(payloadObject.toString()));

            // With id "7", js "resolve($response$)", no data and no error, the script run is
            // resolve({"id":"7","error":null,"data":null}).
            runJavascriptFromBackground(finalJs);
        } catch (Exception e) {
            System.err.println("Abort! We cannot do trigger promise callback without id/js");
        }
    }

}
