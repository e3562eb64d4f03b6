/*
 * Value holder for a printer's MAC, model name, IP and vendor code, along with the vendor code
 * constants.
 */
package com.welmeren.printing;

import com.welmeren.net.MacAddress;

public class PrinterDevice {

	public final static int PRINTER_VENDOR_UNKNOWN = 0;
    public final static int PRINTER_VENDOR_EPSON = 1;
    public final static int PRINTER_VENDOR_POWAPOS = 2;
    public final static int PRINTER_VENDOR_STAR = 3;

	protected MacAddress macAddress;
	protected String modelName;
	protected String ipAddress;
	/**
	 * Boxed from the int constructor argument, so it is never null after construction.
	 */
	protected Integer vendorType;

	public PrinterDevice(MacAddress macAddress, String modelname, String ipAddress, int vendorType) {
		this.macAddress = macAddress;
		this.modelName = modelname;
		this.ipAddress = ipAddress;
		this.vendorType = vendorType;
	}

	public MacAddress getMacAddress() {
		return macAddress;
	}
	
	public String getIpAddress() {
		return ipAddress;
	}
	
	public String getModelName() {
		return modelName;
	}
	
	public Integer getVendorType() {
		return vendorType;
	}
	
	@Override
	public int hashCode() {
		if (macAddress != null) {
			return macAddress.hashCode();
		} else if (ipAddress != null) {
			return ipAddress.hashCode();
		}
		return modelName.hashCode();
	}
	
	@Override
	public String toString() {
		return "<PrinterDevice> { mac: " + macAddress + ", ip: " + ipAddress + ", model: " + modelName + ", vendor: " + vendorType + "}";
	}
}
