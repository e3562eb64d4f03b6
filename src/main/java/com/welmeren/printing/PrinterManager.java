/*
 * Keeps the printers returned by the latest Epson search, plus devices added through
 * updateEpsonTarget, and finds them by IP or MAC text for PrintJob. findPrinters starts the
 * locator and waits five seconds. finishLocatingPrinters then replaces the known list and notifies
 * the listener. While a search is running, isLocating makes a new call return the previous list at
 * once. The class is reached through a lazily created singleton.
 */
package com.welmeren.printing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welmeren.printing.epson.EpsonPrinterDevice;
import com.welmeren.printing.epson.EpsonPrinterLocator;

import java.util.ArrayList;

public class PrinterManager {
	
	private static final String TAG = "PrinterManager";

	/**
	 * The fixed wait between starting the locator and collecting its results; there is no early
	 * finish.
	 */
	private static final int SEARCH_SECONDS = 5;

	private EpsonPrinterLocator epsonPrinterLocator = new EpsonPrinterLocator();

	private boolean isLocating = false;

	/**
	 * Empty until the first search finishes, so before then getPrinter can only match generated
	 * printers.
	 */
	protected PrinterDevice[] knownPrinters = new PrinterDevice[0];

	/**
	 * Each search replaces only knownPrinters, so devices added here persist across searches.
	 */
	ArrayList<PrinterDevice> generatedPrinters = new ArrayList<PrinterDevice>();

	private static PrinterManager instance;

	private PrinterManager() {}

	public interface PrinterManagerDiscoveryListener {
		public void onDiscoveryFinished(PrinterDevice[] printerDevices);
	}

	/**
	 * Starts an Epson search and reports to the listener after about five seconds. With
	 * shouldForce it blocks the calling thread; otherwise it posts to this thread's Looper, or to
	 * the main Looper when this thread has none.
	 */
	public void findPrinters(PrinterManagerDiscoveryListener listener, boolean shouldForce) {
		Log.d(TAG, "findPrinters:");
		
		// A running search is not restarted. The caller gets the previous results right away, and
		// the listener is called here without a null check.
		if (isLocating) {
			listener.onDiscoveryFinished(knownPrinters);
			return;
		}
		
		isLocating = true;
		epsonPrinterLocator.findPrinters();
		
		if (shouldForce) {
			try {
				// An interrupt is swallowed, and the results are then collected early.
				Thread.sleep(SEARCH_SECONDS * 1000);
			} catch (Exception e) {}
			
			finishLocatingPrinters(listener);
		} else {
			// Handler needs a looping Looper. A thread without one posts to the main Looper.
			Looper looper = Looper.myLooper();
			if (looper == null) {
				looper = Looper.getMainLooper();
			}
			new Handler(looper).postDelayed(
					new Runnable() {
						public void run() {
							finishLocatingPrinters(listener);
						}
					}, SEARCH_SECONDS * 1000);
		}
	}

	private void finishLocatingPrinters(PrinterManagerDiscoveryListener listener) {
		Log.d(TAG, "finishLocatingPrinters");

		// Replaces the whole array, so printers missing from this search drop out of
		// knownPrinters.
		knownPrinters = epsonPrinterLocator.finishLocating();

		isLocating = false;
		if (listener != null) {
			listener.onDiscoveryFinished(knownPrinters);
		}
	}
	
	private boolean printerMatchesIpOrMac(PrinterDevice d, String ipOrMac) {
		// IP is compared first, so a device whose IP matches is returned without checking its MAC.
		if (d.getIpAddress() != null) {
			if (d.getIpAddress().equals(ipOrMac)) return true;
		}
		
		// An IllegalArgumentException during the MAC comparison counts as no match.
		try {
			if (d.getMacAddress() != null) {
				if (d.getMacAddress().equals(ipOrMac)) return true;
			}
		} catch (IllegalArgumentException x) {}
		
		return false;
	}

	public PrinterDevice getPrinter(String ipOrMac) {
		// Guards against the locator having returned null.
		if (knownPrinters == null) return null;
		for (PrinterDevice d : knownPrinters) {
			if (printerMatchesIpOrMac(d, ipOrMac)) return d;
		}
		
		// Also check generated printers for a match
		for (PrinterDevice d : generatedPrinters) {
			if (printerMatchesIpOrMac(d, ipOrMac)) return d;
		}
		
		return null;
	}
	
	/**
	 * Matches a device on equal IP, MAC and model name, first among known and then among generated
	 * printers, and sets its target. Every device in both lists is cast to EpsonPrinterDevice, and
	 * getIpAddress, getMacAddress and getModelName must be non-null on each device compared.
	 */
	public void updateEpsonTarget(PrinterDevice printerDevice, String target) {
		// If we find an existing printer device with matching ip, mac, and modelname update it
		for (PrinterDevice d : knownPrinters) {
			EpsonPrinterDevice epsonPrinterDevice = (EpsonPrinterDevice) d;
			if (epsonPrinterDevice.getIpAddress().equals(printerDevice.getIpAddress()) &&
					epsonPrinterDevice.getMacAddress().equals(printerDevice.getMacAddress()) &&
					epsonPrinterDevice.getModelName().equals(printerDevice.getModelName())) {
				epsonPrinterDevice.setTarget(target);
				return;
			}
		}
		
		for (PrinterDevice d : generatedPrinters) {
			EpsonPrinterDevice epsonPrinterDevice = (EpsonPrinterDevice) d;
			if (epsonPrinterDevice.getIpAddress().equals(printerDevice.getIpAddress()) &&
					epsonPrinterDevice.getMacAddress().equals(printerDevice.getMacAddress()) &&
					epsonPrinterDevice.getModelName().equals(printerDevice.getModelName())) {
				epsonPrinterDevice.setTarget(target);
				return;
			}
		}
		
		((EpsonPrinterDevice)printerDevice).setTarget(target);
		generatedPrinters.add(printerDevice);
	}

	/**
	 * synchronized so that concurrent first calls cannot create two instances.
	 */
	public synchronized static PrinterManager getInstance() {
		if (instance == null) instance = new PrinterManager();

		return instance;
	}
}
