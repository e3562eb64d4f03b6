/*
 * Classifies a printer model as intelligent, non-intelligent or unknown.
 */
package com.welmeren.printing.epson;

public enum EpsonPrinterType {
    EPT_INTELLIGENT,
    EPT_NON_INTELLIGENT,
    EPT_UNKNOWN
}
