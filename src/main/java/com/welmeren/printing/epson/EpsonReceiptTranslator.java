/*
 * Turns an XML receipt string into Epson print commands on the printer wrapper that `execute`
 * stores in `printer`. The lines sit two levels below the root element: a child named "cut"
 * becomes a cut, "feed" becomes a line feed, and any other child is printed as text with its
 * formatting attributes. The three formatting methods set flags, and `resetTextFormatting` reads
 * those flags so it undoes only what was applied before the next line. If parsing fails, the whole
 * string is printed unformatted and then cut.
 */
package com.welmeren.printing.epson;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EpsonReceiptTranslator {

    private static final String TAG = "EpsonReceiptTranslator";

    public EpsonReceiptTranslatorPrinterWrapper printer;

    public void execute(final EpsonReceiptTranslatorPrinterWrapper printer, String printContent) throws Exception {
        this.printer = printer;
        this.printer.addTextLanguage(Printer.LANG_EN);
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        try {
            final DocumentBuilder documentBuilder = factory.newDocumentBuilder();
            final Document document = documentBuilder.parse(new ByteArrayInputStream(printContent.getBytes()));
            // `getFirstChild` returns any DOM node, including a whitespace text node, so the
            // content must place the line elements exactly two first-child steps below the root.
            final NodeList nodes = document.getDocumentElement().getFirstChild().getFirstChild().getChildNodes();
            processDocketLines(nodes);
        } catch (ParserConfigurationException e) {
            this.printer.addText(printContent);
            this.printer.addCut(Printer.CUT_FEED);
        } catch (SAXException e) {
            this.printer.addText(printContent);
            this.printer.addCut(Printer.CUT_FEED);
        } catch (IOException e) {
            this.printer.addText(printContent);
            this.printer.addCut(Printer.CUT_FEED);
        }
    }

    /**
     * True only when the attribute exists and parses to 1. A text node has no attributes. A
     * non-numeric value throws NumberFormatException.
     */
    private boolean hasPropertyEnabled(final Node node, String property) {
        return node.getAttributes() != null && node.getAttributes().getNamedItem(property) != null &&
                Integer.parseInt(node.getAttributes().getNamedItem(property).getNodeValue()) == 1;
    }

    /**
     * Set on every call for the current node and read by `resetTextFormatting`, so it reflects
     * only the most recent line.
     */
    private boolean didApplyTextSize;
    private void addTextSizeFormatting(final Node node) throws Epos2Exception {
        // The attribute value "1" gives a size of 2 on that axis, and the other axis stays at the
        // default. For example, dw="1" alone gives `addTextSize(2, PARAM_DEFAULT)`.
        final boolean doubleWidth = hasPropertyEnabled(node, "dw");
        final boolean doubleHeight = hasPropertyEnabled(node, "dh");
        didApplyTextSize = doubleWidth || doubleHeight;

        if (didApplyTextSize) {
            printer.addTextSize(
                    doubleWidth ? 2 : Printer.PARAM_DEFAULT,
                    doubleHeight ? 2 : Printer.PARAM_DEFAULT
            );
        }
    }

    private boolean didApplyTextStyle;
    private void addTextStyleFormatting(final Node node) throws Epos2Exception {
        // "em" feeds the emphasis argument and "ul" feeds the underline argument. Reverse stays
        // off and the colour is left unspecified.
        final boolean isBold = hasPropertyEnabled(node, "em");
        final boolean isUnderlined = hasPropertyEnabled(node, "ul");
        didApplyTextStyle = isBold || isUnderlined;

        if (didApplyTextStyle) {
            printer.addTextStyle(
                    Printer.FALSE,
                    epsonBoolean(isUnderlined),
                    epsonBoolean(isBold),
                    Printer.PARAM_UNSPECIFIED
            );
        }
    }

    private boolean didApplyTextAlign;
    private void addTextAlignFormatting(final Node node) throws Epos2Exception {
        // A text node returns null attributes, so it is treated as having no alignment.
        final Node align = node.getAttributes() == null ? null : node.getAttributes().getNamedItem("align");
        didApplyTextAlign = align != null;

        if (didApplyTextAlign) {
            // Any other value, such as "left" or "justify", falls through to left alignment.
            int alignValue = Printer.ALIGN_LEFT;
            if (align.getTextContent().equals("center")) alignValue = Printer.ALIGN_CENTER;
            if (align.getTextContent().equals("right")) alignValue = Printer.ALIGN_RIGHT;
            printer.addTextAlign(alignValue);
        }
    }

    private void addTextFormatting(final Node node) throws Epos2Exception {
        addTextSizeFormatting(node);
        addTextStyleFormatting(node);
        addTextAlignFormatting(node);
    }

    /**
     * The order is format, print, reset, so each line starts from default formatting whatever the
     * previous line set.
     */
    private void textNode(final Node node) throws Epos2Exception {
        addTextFormatting(node);
        printer.addText(node.getTextContent());
        resetTextFormatting();
    }

    /**
     * Only the settings flagged by the last `addTextFormatting` are sent back to their defaults,
     * which avoids extra commands for plain lines.
     */
    private void resetTextFormatting() throws Epos2Exception {
        if (didApplyTextSize) {
            printer.addTextSize(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT);
        }

        if (didApplyTextStyle) {
            printer.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, Printer.PARAM_UNSPECIFIED);
        }

        if (didApplyTextAlign) {
            printer.addTextAlign(Printer.ALIGN_LEFT);
        }
    }

    /**
     * Node names are compared exactly. A whitespace text node has the DOM name "#text", so it is
     * printed as text like any element.
     */
    private void processDocketLines(final NodeList nodes) throws Epos2Exception {
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);

            if (node.getNodeName().equals("cut")) {
                printer.addCut(Printer.CUT_FEED);
            } else if (node.getNodeName().equals("feed")) {
                printer.addFeedLine(1);
            } else {
                textNode(node);
            }
        }
    }

    /**
     * Converts a Java boolean to the integer `Printer.TRUE` or `Printer.FALSE` that the style call
     * expects.
     */
    private int epsonBoolean(boolean bool) {
        if (bool)
            return Printer.TRUE;
        else
            return Printer.FALSE;
    }

}
