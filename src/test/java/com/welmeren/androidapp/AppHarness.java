package com.welmeren.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welmeren.display.DisplaySettings;
import com.welmeren.webcommands.KWebCommandManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts MainActivity under Robolectric and plays the page: messages go to the object registered
 * as AndroidWebCommand, and the scripts that the app evaluates are read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public abstract class AppHarness {
    public static final int SOUND_MS = 300;

    protected MainActivity activity;
    protected WebView webView;
    protected KWebCommandManager bridge;

    /** The customer display on the network, as "id,ip,name", or null for none. */
    protected static String displayServiceName;
    private static final Set<NsdManager.DiscoveryListener> toldListeners = new HashSet<>();

    @Before
    public void startApp() {
        RecordingWebView.scripts.clear();
        displayServiceName = null;
        toldListeners.clear();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        bridge = (KWebCommandManager) shadowOf(webView).getJavascriptInterface("AndroidWebCommand");
    }

    /** Lets Android's clock run for the given time, running what falls due. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Tells each Bonjour discovery for displays that the display is there. */
    protected void announceDisplay() {
        NsdManager nsdManager = (NsdManager) activity.getSystemService(Context.NSD_SERVICE);
        String type = "_" + DisplaySettings.SERVICE_TYPE + "._" + DisplaySettings.SERVICE_PROTOCOL;
        List<NsdManager.DiscoveryListener> listeners = shadowOf(nsdManager).getDiscoveryListeners(type);
        if (displayServiceName == null || listeners == null) {
            return;
        }
        for (NsdManager.DiscoveryListener listener : listeners) {
            if (toldListeners.add(listener)) {
                NsdServiceInfo service = new NsdServiceInfo();
                service.setServiceName(displayServiceName);
                service.setServiceType(type);
                listener.onServiceFound(service);
            }
        }
    }

    /**
     * Keeps the main looper and its clock going until the page gets a script that starts with
     * the prefix, for up to the given real time; null if none came.
     */
    protected String awaitScript(String prefix, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            for (String script : RecordingWebView.scripts) {
                if (script.startsWith(prefix)) {
                    RecordingWebView.scripts.remove(script);
                    return script;
                }
            }
            announceDisplay();
            idle(100);
            Thread.sleep(20);
        }
        return null;
    }

    protected String awaitScript(String prefix) throws InterruptedException {
        return awaitScript(prefix, 15000);
    }
}
