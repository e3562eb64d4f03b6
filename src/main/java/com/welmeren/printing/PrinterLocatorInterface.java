/*
 * Two-step search: findPrinters starts it and finishLocating returns the results.
 */
package com.welmeren.printing;

public interface PrinterLocatorInterface {
	public void findPrinters();
	public PrinterDevice[] finishLocating();
}
