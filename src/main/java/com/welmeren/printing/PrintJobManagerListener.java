/*
 * Callback that tells a PrintJobManager caller its queued job finished.
 */
package com.welmeren.printing;

public interface PrintJobManagerListener {

	public void onManagerPrintJobComplete(PrintJob printJob, boolean success);
}
