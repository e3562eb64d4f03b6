package com.welmeren.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welmeren.webcommands.KWebCommandManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.Predicate;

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

    @Before
    public void startApp() {
        RecordingWebView.scripts.clear();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        bridge = (KWebCommandManager) shadowOf(webView).getJavascriptInterface("AndroidWebCommand");
    }

    /** Lets Android's clock run for the given time, running what falls due. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Keeps the main looper and its clock going until the page gets a script that starts with
     * the prefix and passes the check, for up to 15 real seconds; null if none came.
     */
    protected static String awaitScript(String prefix, Predicate<String> check) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (String script : RecordingWebView.scripts) {
                if (script.startsWith(prefix) && check.test(script)) {
                    RecordingWebView.scripts.remove(script);
                    return script;
                }
            }
            idle(100);
            Thread.sleep(20);
        }
        return null;
    }

    protected static String awaitScript(String prefix) throws InterruptedException {
        return awaitScript(prefix, script -> true);
    }
}
