/*
 * Callback through which a PrintJob reports that it finished and whether it succeeded.
 */
package com.welmeren.printing;

public interface PrintJobListener {
	public void onPrint(PrintJob printJob, boolean success);
}
