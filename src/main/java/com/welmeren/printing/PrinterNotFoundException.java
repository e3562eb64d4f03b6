/*
 * Checked exception whose message names the IP or MAC that could not be found.
 */
package com.welmeren.printing;

class PrinterNotFoundException extends Exception {

	PrinterNotFoundException(String ipOrMacAddress) {
		super("Can not find printer: " + ipOrMacAddress);
	}
}
