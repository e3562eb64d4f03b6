/*
 * Helpers for Epson printers: they map a model name to a series constant, tell intelligent models
 * from others, turn error and callback codes into readable text, and choose a default target
 * string. `printerTypeForModel` combines the series lookup with the intelligent-model list. Every
 * method is static and keeps no state.
 */
package com.welmeren.printing.epson;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;

import java.util.Arrays;

public class EpsonUtils {

    // Returned when the model name matches no known printer series
    static final int SERIES_UNKNOWN = -3;

    /**
     * The name is upper-cased first, so matching ignores case. The checks run in order and the
     * first match wins; some families need an exact name and others only a prefix. For example,
     * "tm-t88vi" becomes "TM-T88VI", which starts with "TM-T88" and gives `TM_T88`. A null name
     * throws here, so callers check for null first, as `printerTypeForModel` does.
     */
    public static int getPrinterSeriesForName(String printerModelName)
    {
        printerModelName = printerModelName.toUpperCase();

        if (printerModelName.equals("TM-M10")) {
            return Printer.TM_M10;
        }

        if (printerModelName.startsWith("TM-M30")) {
            return Printer.TM_M30;
        }

        if (printerModelName.equals("TM-P20")) {
            return Printer.TM_P20;
        }

        if (printerModelName.equals("TM-P60")) {
            return Printer.TM_P60;
        }

        if (printerModelName.equals("TM-P60II")) {
            return Printer.TM_P60II;
        }

        if (printerModelName.equals("TM-P80")) {
            return Printer.TM_P80;
        }

        if (printerModelName.startsWith("TM-T20")) {
            return Printer.TM_T20;
        }

        if (printerModelName.equals("TM-T60")) {
            return Printer.TM_T60;
        }

        if (printerModelName.startsWith("TM-T70")) {
            return Printer.TM_T70;
        }

        if (printerModelName.equals("TM-T81II")) {
            return Printer.TM_T81;
        }

        if (printerModelName.startsWith("TM-T82")) {
            return Printer.TM_T82;
        }

        if (printerModelName.startsWith("TM-T83")) {
            return Printer.TM_T83;
        }

        if (printerModelName.startsWith("TM-T88")) {
            return Printer.TM_T88;
        }

        if (printerModelName.equals("TM-T90")) {
            return Printer.TM_T90;
        }

        if (printerModelName.startsWith("TM-U220") || printerModelName.startsWith("TM PRINTER")) {
            return Printer.TM_U220;
        }

        if (printerModelName.equals("TM-U330")) {
            return Printer.TM_U330;
        }

        if (printerModelName.equals("TM-L90")) {
            return Printer.TM_L90;
        }

        if (printerModelName.startsWith("TM-H6000")) {
            return Printer.TM_H6000;
        }

        return SERIES_UNKNOWN;
    }

    /**
     * Known error statuses get a short phrase, and any other status is returned as its decimal
     * number.
     */
    public static String exceptionDescription(Epos2Exception exception) {
        switch (exception.getErrorStatus()) {
            case Epos2Exception.ERR_CONNECT: return "Failed to Connect";
            case Epos2Exception.ERR_ILLEGAL: return "Illegal";
            case Epos2Exception.ERR_IN_USE: return "Currently in Use";
            case Epos2Exception.ERR_PROCESSING: return "Already Processing";
            case Epos2Exception.ERR_DISCONNECT: return "Failed to Disconnect";
            case Epos2Exception.ERR_UNSUPPORTED: return "Unsupported";
            default: return Integer.toString(exception.getErrorStatus());
        }
    }

    /**
     * An unlisted code returns its number after a prefix. For example, 7 gives "Error: 7".
     */
    public static String callbackCodeDescription(int callbackCode) {
        switch (callbackCode) {
            case 0: return "Success";
            case 1: return "Error: Timeout";
            case 10: return "Error: Problem with the comm port";
            case 18: return "Cancelled";
            default: return "Error: " + callbackCode;
        }
    }

    /**
     * The match is on the whole name with case ignored. "tm-t88v-i" matches, but "TM-T88V" does
     * not.
     */
    public static boolean isIntelligent(String modelName) {
        String[] names = {
                "TM-T20II-i",
                "TM-T70-i",
                "TM-T70II-DT",
                "TM-T82II-i",
                "TM-T83II-i",
                "TM-T88V-i",
                "TM-T88V-DT",
                "TM-T88VI-iHUB",
                "TM-U220-i",
                "TM-H6000IV-DT"
        };

        for (int i = 0; i < names.length; i++) {
            // The list is written in mixed case, so it is upper-cased on each call to compare with
            // the upper-cased argument.
            names[i] = names[i].toUpperCase();
        }

        return Arrays.asList(names).contains(modelName.toUpperCase());
    }

    /**
     * A null, empty or unrecognised name gives `EPT_UNKNOWN`. Otherwise the intelligent list
     * decides. For example, "TM-T88V-DT" has the known series `TM_T88` and is on the list, so it
     * is `EPT_INTELLIGENT`.
     */
    public static EpsonPrinterType printerTypeForModel(String modelName) {
        if (modelName == null || modelName.length() < 1 || getPrinterSeriesForName(modelName) == SERIES_UNKNOWN) {
            return EpsonPrinterType.EPT_UNKNOWN;
        }
        return isIntelligent(modelName) ? EpsonPrinterType.EPT_INTELLIGENT : EpsonPrinterType.EPT_NON_INTELLIGENT;
    }

    /**
     * Types 1 to 6 each get a named target, and every other value, including 0, gives
     * "[local_all]".
     */
    public static String defaultIntelligentTarget(int type) {
        switch (type) {
            case 1: return "[local_printer]";
            case 2: return "[local_hybrid_printer]";
            case 3: return "[local_display]";
            case 4: return "[local_keyboard]";
            case 5: return "[local_scanner]";
            case 6: return "[local_serial]";
            default: return "[local_all]";
        }
    }

}
