package com.welmeren.androidapp;

import static org.robolectric.Shadows.shadowOf;

import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;

import customerdisplay.CustomerDisplayServer;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs MainActivity and plays the web page. Each line on standard input that starts
 * with '{' goes to AndroidWebCommand; each script that the app evaluates is printed as "JS: ...".
 * Other lines set up the simulated network:
 *   epson NAME IP MAC [TYPE]  an Epson device (TYPE 1, a printer, unless given)
 *   display ID NAME           the customer display stand-in starts and is announced over Bonjour
 *   display off               the customer display stand-in stops and is no longer announced
 * After the end of input it runs on for 10 seconds, so that delayed replies arrive.
 */
public class AppStart extends AppHarness {

    private CustomerDisplayServer display;

    @Test
    public void run() throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line.trim());
                }
            } catch (Exception ignored) {
            }
            lines.add("\u0004");
        });
        reader.setDaemon(true);
        reader.start();

        System.out.println("Started: " + shadowOf(webView).getLastLoadedUrl());
        long stopAt = Long.MAX_VALUE;
        int printed = 0;
        while (System.currentTimeMillis() < stopAt) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null || line.isEmpty()) {
                // nothing typed
            } else if (line.equals("\u0004")) {
                stopAt = System.currentTimeMillis() + 10000;
            } else if (line.startsWith("{")) {
                bridge.webMessageToNative(line);
            } else {
                network(line.split("\\s+"));
            }
            announceDisplay();
            idle(50);
            for (; printed < RecordingWebView.scripts.size(); printed++) {
                System.out.println("JS: " + RecordingWebView.scripts.get(printed));
            }
        }
        if (display != null) {
            display.stop();
        }
    }

    private void network(String[] words) throws Exception {
        if (words[0].equals("epson") && words.length >= 4) {
            int type = words.length > 4 ? Integer.parseInt(words[4]) : 1;
            Discovery.DEVICES.add(new DeviceInfo(type, "TCP:" + words[2], words[1], words[2], words[3]));
        } else if (words[0].equals("display") && words.length == 2 && words[1].equals("off") && display != null) {
            display.stop();
            display = null;
            displayServiceName = null;
        } else if (words[0].equals("display") && words.length >= 3) {
            if (display == null) {
                display = new CustomerDisplayServer();
                display.start();
            }
            displayServiceName = words[1] + ",127.0.0.1," + words[2];
        } else {
            System.out.println("Unknown line: " + String.join(" ", words));
        }
    }
}
