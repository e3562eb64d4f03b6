/*
 * Holds one print request parsed from JSON and chooses the printer device it goes to before
 * handing off to a vendor-specific subclass. setPrintJob must run before print, because print
 * reads the MAC and IP it stores. print asks the PrinterManager singleton for a discovered printer
 * by MAC, then by IP. If neither lookup succeeds, it builds an EpsonPrinterDevice from the job's
 * own fields and then calls printWithVendor. The listener is kept for getPrintJobListener.
 */
package com.welmeren.printing;

import android.util.Log;

import com.welmeren.net.MacAddress;
import com.welmeren.printing.epson.EpsonPrinterDevice;

import org.json.JSONObject;

abstract public class PrintJob {

	private static final String TAG = "PrintJob";

	/**
	 * Default IP when the JSON has no RawIpAddress; the IP lookup in print then runs with this
	 * address.
	 */
	public static final String kBluetoothPrinterIp = "0.0.0.0";

	/**
	 * Sentinel meaning no usable MAC; print skips the MAC lookup when the address equals it.
	 */
	public static final String kInvalidMacAddress = "00:00:00:00:00:00";
	/**
	 * Used as printTimeout only when the JSON has no PrintTimeout key.
	 */
	private static final int printingTimeout = 60;
	private String printJobId;
	private int printerId;
	private String xmlString;
	private String printerName;
	private String printerModel;
	private String ipAddress;
	private String macAddress;
	private boolean shouldKickCashDrawer;
	private int vendorType;
	private int printTimeout;
	private PrintJobListener listener;
	private PrinterDevice printerDevice;
	private boolean isUsingDiscoveredPrinter;
	
	public String getPrintJobId() {
		return printJobId;
	}
	public String getXmlString() {
		return xmlString;
	}
	public boolean getShouldKickCashDrawer() {
		return shouldKickCashDrawer;
	}
	
	public String getPrinterName() {
		return printerName;
	}
	
	public String getIpAddress() {
		return ipAddress;
	}
	public String getMacAddress() {
		return macAddress;
	}
	public String getPrinterModel() {
		return printerModel;
	}
	public int getVendorType() {
		return vendorType;
	}
	public int getPrinterId() {
		return printerId;
	}
	public int getPrintTimeout() {
		return printTimeout;
	}
	
	public PrinterDevice getPrinterDevice() {
		Log.d(TAG, "getPrinterDevice:");
		return printerDevice;
	}
	
	public PrintJobListener getPrintJobListener() {
		return listener;
	}
	
	public boolean getIsUsingDiscoveredPrinter() {
		return isUsingDiscoveredPrinter;
	}
	
	public void setPrintJob(JSONObject printJobJson, PrintJobListener listener) {
		this.listener = listener;
		
		printJobId = printJobJson.optString("ID", "");
		// A missing PrinterId gives -1.
		printerId = printJobJson.optInt("PrinterId", -1);		
		xmlString = printJobJson.optString("Content", "");
		printerName = printJobJson.optString("PrinterName", "");
		printerModel = printJobJson.optString("PrinterModel", "");
		ipAddress = printJobJson.optString("RawIpAddress", kBluetoothPrinterIp);
		macAddress = printJobJson.optString("RawMacAddress", kInvalidMacAddress);
		// A RawMacAddress key holding an empty string bypasses the optString default, so it is
		// mapped to the sentinel here and the MAC lookup in print is skipped.
		macAddress = (macAddress.length() == 0) ? kInvalidMacAddress : macAddress;

		// Only the exact text TRUE turns the drawer kick on. Any other value, including lower-case
		// true, leaves it false.
		shouldKickCashDrawer = printJobJson.optString("IsOpenCashDrawer", "FALSE").equals("TRUE");
		
		vendorType = printJobJson.optInt("PrinterVendorType", PrinterDevice.PRINTER_VENDOR_EPSON);
		printTimeout = printJobJson.optInt("PrintTimeout", printingTimeout);	
	}
	
	public void print() {
		Log.d(TAG, "print:");
		if (!macAddress.equals(kInvalidMacAddress)) {
			Log.d(TAG, "print: try to find by mac");
			printerDevice = PrinterManager.getInstance().getPrinter(macAddress);
		}
		
		// Reached when the MAC lookup was skipped or returned null, so the IP lookup is the second
		// chance.
		if (printerDevice == null) {
			Log.d(TAG, "print: try to find by ip");
			printerDevice = PrinterManager.getInstance().getPrinter(ipAddress);
		}
		
		// Records whether the device came from the manager's lists, before the fallback below
		// overwrites printerDevice.
		isUsingDiscoveredPrinter = (printerDevice != null);
		
		if (!isUsingDiscoveredPrinter) {
			Log.d(TAG, "print: created directly");
			Log.d(TAG, "print: printerModel: " + printerModel);
			Log.d(TAG, "print: ipAddress: " + ipAddress);
			Log.d(TAG, "print: macAddress: " + macAddress);
			// The fallback device is always Epson, whatever vendorType the JSON gave.
			printerDevice = new EpsonPrinterDevice(new MacAddress(macAddress), printerModel, ipAddress, null);
		}
		
		Log.d(TAG, "print: trigger printWithVendor");
		printWithVendor();	
	}
	
	/**
	 * Runs on the same thread as print, which is a background AsyncTask thread when the job is
	 * started by PrintJobManager.
	 */
	abstract public void printWithVendor();
	
	private void assertArgument(Object param, String name) {
		if (param == null) {
			throw new IllegalArgumentException("Argument " + name + " cannot be null.");
		}
	}	
}
