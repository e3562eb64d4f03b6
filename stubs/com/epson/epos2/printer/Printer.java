/*
 * Stand-in for Epson's ePOS2 SDK (not served by any registry): a printer on the simulated
 * network of Discovery.DEVICES. The add... calls build the job as text: text as it is, each
 * other command as <name values>, a feed or a cut ending the line. sendData hands the job to the
 * connected device.
 */
package com.epson.epos2.printer;

import android.content.Context;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;

public class Printer {
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int PARAM_UNSPECIFIED = -1;
    public static final int PARAM_DEFAULT = -2;

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int CUT_FEED = 1;
    public static final int LANG_EN = 0;

    public static final int TM_M10 = 0;
    public static final int TM_M30 = 1;
    public static final int TM_P20 = 2;
    public static final int TM_P60 = 3;
    public static final int TM_P60II = 4;
    public static final int TM_P80 = 5;
    public static final int TM_T20 = 6;
    public static final int TM_T60 = 7;
    public static final int TM_T70 = 8;
    public static final int TM_T81 = 9;
    public static final int TM_T82 = 10;
    public static final int TM_T83 = 11;
    public static final int TM_T88 = 12;
    public static final int TM_T90 = 13;
    public static final int TM_U220 = 14;
    public static final int TM_U330 = 15;
    public static final int TM_L90 = 16;
    public static final int TM_H6000 = 17;

    private ReceiveListener receiveListener;
    private DeviceInfo device;
    private final StringBuilder commandBuffer = new StringBuilder();

    /**
     * All three arguments are ignored in this stub, unlike ePOS2, whose printer is made for the
     * given series and language.
     */
    public Printer(int printerSeries, int lang, Context context) {
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.receiveListener = listener;
    }

    /**
     * Connects when the target's address, the part before any '[', is TCP:ip, TCP:mac or BT:mac
     * of a simulated device; else throws ERR_CONNECT. A device that another Printer holds throws
     * ERR_IN_USE.
     */
    public void connect(String target, int timeout) throws Epos2Exception {
        String address = target.split("\\[")[0];
        for (DeviceInfo candidate : Discovery.DEVICES) {
            if (address.equals("TCP:" + candidate.getIpAddress())
                    || address.equalsIgnoreCase("TCP:" + candidate.getMacAddress())
                    || address.equalsIgnoreCase("BT:" + candidate.getMacAddress())) {
                if (candidate.connection != null) {
                    throw new Epos2Exception(Epos2Exception.ERR_IN_USE);
                }
                candidate.connection = this;
                device = candidate;
                return;
            }
        }
        throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
    }

    public void disconnect() throws Epos2Exception {
        if (device == null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        device.connection = null;
        device = null;
    }

    /**
     * Does nothing here, unlike ePOS2, which starts a transaction on the connected printer;
     * endTransaction likewise does nothing.
     */
    public void beginTransaction() throws Epos2Exception {
    }

    public void endTransaction() throws Epos2Exception {
    }

    public void clearCommandBuffer() {
        commandBuffer.setLength(0);
    }

    public void addTextLang(int lang) throws Epos2Exception {
        command("lang " + lang);
    }

    public void addText(String data) throws Epos2Exception {
        commandBuffer.append(data);
    }

    public void addTextSize(int width, int height) throws Epos2Exception {
        command("size " + width + " " + height);
    }

    /**
     * The color argument is ignored in this stub, unlike ePOS2, which applies it.
     */
    public void addTextStyle(int reverse, int underline, int emphasis, int color) throws Epos2Exception {
        command("style reverse=" + reverse + " underline=" + underline + " emphasis=" + emphasis);
    }

    public void addTextAlign(int align) throws Epos2Exception {
        command("align " + align);
    }

    public void addFeedLine(int line) throws Epos2Exception {
        command("feed " + line);
        commandBuffer.append('\n');
    }

    public void addCut(int type) throws Epos2Exception {
        command("cut " + type);
        commandBuffer.append('\n');
    }

    public void addPulse(int drawer, int time) throws Epos2Exception {
        command("pulse " + drawer + " " + time);
    }

    /**
     * Hands the job to the connected device, then reports success from another thread.
     */
    public void sendData(int timeout) throws Epos2Exception {
        if (device == null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        final String job = commandBuffer.toString();
        commandBuffer.setLength(0);
        device.printed.add(job);
        System.out.println("Epson stand-in " + device.getTarget() + " printed:\n" + job);
        new Thread(() -> {
            ReceiveListener listener = receiveListener;
            if (listener != null) {
                // Always reports code 0 with an empty status, unlike ePOS2, which reports the
                // printer's actual result.
                listener.onPtrReceive(this, 0, new PrinterStatusInfo(), null);
            }
        }).start();
    }

    private void command(String text) {
        commandBuffer.append('<').append(text).append('>');
    }
}
