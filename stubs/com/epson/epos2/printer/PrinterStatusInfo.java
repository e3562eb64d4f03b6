/*
 * Stand-in for Epson's ePOS2 SDK (not served by any registry): the printer's status after a job.
 */
package com.epson.epos2.printer;

public class PrinterStatusInfo {
}
