/*
 * Runs print requests one at a time. Each JSON request becomes an EpsonPrintJob, and that job and
 * the caller's listener are appended to two parallel lists that are matched by position. Only the
 * head job prints, on an AsyncTask background thread. When the job reports through onPrint, the
 * head job and the head listener are removed, the listener gets the result, and the next job
 * starts. print and onPrint are synchronized on the singleton so that these list changes do not
 * interleave.
 */
package com.welmeren.printing;

import android.os.AsyncTask;
import android.util.Log;

import com.welmeren.printing.epson.EpsonPrintJob;

import java.util.ArrayList;

import org.json.JSONObject;

public class PrintJobManager implements PrintJobListener {

	private static final String TAG = "PrintJobManager";
	private static final PrintJobManager instance = new PrintJobManager();
	private ArrayList<PrintJob> printJobs = new ArrayList<PrintJob>();
	private ArrayList<PrintJobManagerListener> printJobManagerListeners = new ArrayList<PrintJobManagerListener>();
	
	public static PrintJobManager getInstance() {
		return instance;
	}
	
	private PrintJobManager() {
		
	}

	public synchronized void print(JSONObject printJobJsonObject, PrintJobManagerListener listener) {
		Log.d(TAG, "print: ");
		PrintJob printJob = getPrintJob(printJobJsonObject);
		printJobs.add(printJob);
		printJobManagerListeners.add(listener);
		
		// A size of 1 means nothing else was printing, so this job starts now. Later jobs wait for
		// onPrint from the job ahead of them.
		if (printJobs.size() == 1) {
			printNext();
		}
	}

	@Override
	public synchronized void onPrint(PrintJob printJob, boolean success) {
		Log.d(TAG, "onManagerPrintJobComplete: " + (success ? "success" : "failed"));
		popPrintJob(printJob);
		popAndTriggerCallback(printJob, success);

		if (printJobs.size() > 0) {
			printNext();
		}
	}

	private void printNext() {
		AsyncTask.execute(new Runnable() {
			
			@Override
			public void run() {
				// Runs outside the lock and reads whichever job is at the head when the task
				// executes.
				printJobs.get(0).print();
			}
		});
	}

	private PrintJob getPrintJob(JSONObject printJobJsonObject) {
		PrintJob job = new EpsonPrintJob();
		job.setPrintJob(printJobJsonObject, this);

		return job;
	}

	private void popPrintJob(PrintJob printJob) {
		if (printJobs.size() < 1) return;

		PrintJob currentJob = printJobs.get(0);
		// The head is removed only when its ID matches the reporting job; otherwise the job list
		// is left unchanged.
		if (currentJob.getPrintJobId().equals(printJob.getPrintJobId())) {
			printJobs.remove(0);
		}
	}

	private void popAndTriggerCallback(PrintJob printJob, boolean success) {
		// The head listener is notified and then removed, whether or not popPrintJob removed a
		// job.
		if (printJobManagerListeners.size() > 0) {
			printJobManagerListeners.get(0).onManagerPrintJobComplete(printJob, success);
			printJobManagerListeners.remove(0);
		}
	}
}
