/*
 * Forwards each call unchanged to the wrapped Epson `Printer`, giving `EpsonReceiptTranslator` a
 * single type to send commands to. `addTextLanguage` forwards to `addTextLang`, and the static
 * fields repeat `Printer` constants under package-visible names.
 */
package com.welmeren.printing.epson;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;

public class EpsonReceiptTranslatorPrinterWrapper {

    /**
     * Each of these has the same value as the `Printer` constant it copies, and all are visible
     * only inside this package.
     */
    static final int EPSON_PRINTER_CUT_FEED = Printer.CUT_FEED;
    static final int EPSON_PRINTER_ALIGN_CENTER = Printer.ALIGN_CENTER;
    static final int EPSON_PRINTER_ALIGN_LEFT = Printer.ALIGN_LEFT;
    static final int EPSON_PRINTER_ALIGN_RIGHT = Printer.ALIGN_RIGHT;
    static final int EPSON_PRINTER_PARAM_DEFAULT = Printer.PARAM_DEFAULT;
    static final int EPSON_PRINTER_PARAM_UNSPECIFIED = Printer.PARAM_UNSPECIFIED;
    static final int EPSON_PRINTER_TRUE = Printer.TRUE;
    static final int EPSON_PRINTER_FALSE = Printer.FALSE;

    public Printer printer;

    /**
     * The constructor is package-private, so only code in this package can wrap a `Printer`.
     */
    EpsonReceiptTranslatorPrinterWrapper(Printer printer) {
        this.printer = printer;
    }

    public void addCut(int type) throws Epos2Exception {
        printer.addCut(type);
    }

    public void addFeedLine(int line) throws Epos2Exception {
        printer.addFeedLine(line);
    }

    public void addTextSize(int width, int height) throws Epos2Exception {
        printer.addTextSize(width, height);
    }

    /**
     * Arguments are passed in the order reverse, underline, emphasis, colour, which is the order
     * the translator uses.
     */
    public void addTextStyle(int reverse,
                      int under,
                      int em,
                      int color ) throws Epos2Exception {
        printer.addTextStyle(reverse, under, em, color);
    }

    public void addTextAlign(int align) throws Epos2Exception {
        printer.addTextAlign(align);
    }

    public void addText(final String data) throws Epos2Exception {
        printer.addText(data);
    }

    public void addTextLanguage(int lang) throws Epos2Exception {
        printer.addTextLang(lang);
    }

}
