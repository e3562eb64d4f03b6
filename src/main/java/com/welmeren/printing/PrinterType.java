/*
 * Printer type codes whose values differ from the vendor constants in PrinterDevice.
 */
package com.welmeren.printing;

public class PrinterType {

    public static final int EPSON = 4;

    public static final int POWAPOS = 6;

    public static final int STAR = 7;
}
