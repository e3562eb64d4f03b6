/*
 * Sends one print job to an Epson printer, working through a ranked list of connection targets
 * until one prints or none remain. printWithVendor connects, builds the commands and sends them. A
 * failure before the send goes to printJobFailed, while the printer's result for a completed send
 * comes back through onPtrReceive on a new thread. Both paths add the current target to
 * attemptedTargets and the failure kind to failedConnectionTypes. They then call printWithVendor
 * again if nextConnectionAttemptTarget still offers a target, and otherwise report false to the
 * job listener. The printer field belongs to the current attempt and is cleared before each retry.
 */
package com.welmeren.printing.epson;

import android.util.Log;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.welmeren.androidapp.MainActivity;
import com.welmeren.printing.PrintJob;
import com.welmeren.printing.PrinterManager;

import java.util.ArrayList;

public class EpsonPrintJob extends PrintJob implements ReceiveListener {
    final static private String TAG               = "EpsonPrintJob";
    private Printer printer;
    private String currentConnectionTarget;
    /**
     * Last three characters of toString(), used only to tell jobs apart in log lines.
     */
    private String proccessId = this.toString().substring(this.toString().length()-3);
    /**
     * Every target already tried in this job; nextConnectionAttemptTarget skips any target found
     * here.
     */
    private ArrayList<String> attemptedTargets = new ArrayList();
    /**
     * Failure kinds recorded per attempt: PRE means no connection was made, POST means the
     * connection was made and the failure came later; any POST entry makes hasPreviouslyConnected
     * true.
     */
    private Integer FAIL_PRE_CONNECTION = 0;
    private Integer FAIL_POST_CONNECTION = 1;
    private ArrayList<Integer> failedConnectionTypes = new ArrayList();

    public void printWithVendor() {
        Log.d(TAG, "print["+this.proccessId+"] print:");
        // Kept in a field because printJobFailed and onPtrReceive add this same value to
        // attemptedTargets once the attempt ends.
        currentConnectionTarget = this.nextConnectionAttemptTarget();

        Log.d(TAG, "print["+this.proccessId+"] currentConnectionTarget: " + currentConnectionTarget);
        Log.d(TAG, "print["+this.proccessId+"] attemptedTargets: " + attemptedTargets);
        Log.d(TAG, "print["+this.proccessId+"] failedConnectionTypes: " + failedConnectionTypes);

        // A null target means no candidate is left; the else branch still records a PRE failure so
        // that the job listener is told.
        if (notEmpty(currentConnectionTarget)) {
            try {
                this.connectToPrinter(currentConnectionTarget);
                Log.d(TAG, "print["+this.proccessId+"] Connect + Begin Transaction          SUCCESS(1/4)");
            } catch (Epos2Exception e) {
                Log.e(TAG, "["+this.proccessId+"] print (1): " + EpsonUtils.exceptionDescription(e));
                // Nothing is connected yet, so PRE makes printJobFailed skip the disconnect.
                printJobFailed(FAIL_PRE_CONNECTION);
                return;
            }
            try {
                this.createPrintData();
                Log.d(TAG, "print["+this.proccessId+"] Created Print Data                   SUCCESS(2/4)");
            } catch (Exception e) {
                Log.e(TAG, "["+this.proccessId+"] print (2): Exception: " + e);
                printJobFailed(FAIL_POST_CONNECTION);
                return;
            }
            // A successful send reports nothing here: the outcome arrives later in onPtrReceive,
            // which disconnects and notifies the listener.
            try {
                this.writeToPrinter();
                Log.d(TAG, "print["+this.proccessId+"] Send Print Data                      SUCCESS(3/4)");
            } catch (Epos2Exception e) {
                Log.e(TAG, "["+this.proccessId+"] print (3): " + EpsonUtils.exceptionDescription(e));
                printJobFailed(FAIL_POST_CONNECTION);
            }
        } else {
            Log.e(TAG, "["+this.proccessId+"] print (0): no target");
            printJobFailed(FAIL_PRE_CONNECTION);
        }
    }

    private void connectToPrinter(String target) throws Epos2Exception {
        // Builds a fresh Printer for the device's series. It registers this job as receive
        // listener before connecting so the send result reaches onPtrReceive, then opens a
        // transaction that disconnectFromPrinter ends.
        EpsonPrinterDevice printerDevice = (EpsonPrinterDevice) this.getPrinterDevice();
        int printerSeries = EpsonUtils.getPrinterSeriesForName(printerDevice.getModelName());
        // Unknown model names fall back to a fixed series value instead of failing.
        if (printerSeries == EpsonUtils.SERIES_UNKNOWN) {
            printerSeries = 15;
        }
        this.printer = new Printer(printerSeries,
                                   0,
                                   MainActivity.mainActivity.getApplicationContext());
        this.printer.setReceiveEventListener(this);
        this.printer.connect(target, Printer.PARAM_DEFAULT);
        this.printer.beginTransaction();
    }

    private void createPrintData() throws Exception {
        // Either only a drawer pulse is queued, or the XML receipt is translated into printer
        // commands through the wrapper, never both.
        if (this.getShouldKickCashDrawer()) {
            this.printer.addPulse(Printer.PARAM_DEFAULT, 0);
        } else {
            EpsonReceiptTranslatorPrinterWrapper printerWrapper = new EpsonReceiptTranslatorPrinterWrapper(printer);
            new EpsonReceiptTranslator().execute(printerWrapper, this.getXmlString());
        }
    }

    private void writeToPrinter() throws Epos2Exception {
        // The timeout is held in seconds and sendData takes milliseconds, so 10 becomes 10000.
        this.printer.sendData(this.getPrintTimeout()*1000);
    }

    private void disconnectFromPrinter() throws Epos2Exception {
        try {
            this.printer.endTransaction();
        } finally {
            this.printer.disconnect();
        }
    }


    /**
     * Disconnects a connected printer and clears it before recording the failure. Every attempt
     * adds its target, so the recursion stops once every candidate is in attemptedTargets.
     */
    private void printJobFailed(Integer failType) {
        Log.d(TAG, "printJobFailed");
        // Only a POST failure has an open connection to close; a disconnect error is logged and
        // the retry goes on.
        if (failType.equals(FAIL_POST_CONNECTION)) {
            try {
                disconnectFromPrinter();
            } catch (Epos2Exception e) {
                Log.e(TAG, "["+this.proccessId+"] printJobFailed: " + EpsonUtils.exceptionDescription(e));
            }
        }
        // Dropping the listener before retrying keeps the old Printer from calling onPtrReceive
        // for this job.
        cleanUpPrinter();
        this.failedConnectionTypes.add(failType);
        this.attemptedTargets.add(this.currentConnectionTarget);
        if (this.nextConnectionAttemptTarget() != null) {
            printWithVendor();
        } else {
            this.getPrintJobListener().onPrint(this, false);
        }
    }

    private void cleanUpPrinter() {
        // printer is null when no Printer was built for this attempt or an earlier cleanup already
        // ran.
        if (this.printer==null) {
            return;
        }
        this.printer.clearCommandBuffer();
        this.printer.setReceiveEventListener(null);
        this.printer = null;
    }

    /**
     * Returns the first untried target in a fixed order, or null when none is left. Intelligent or
     * unknown-type devices try their IP and then their MAC with a [local_printer] suffix. Plain IP
     * and MAC targets follow only if no attempt has failed after connecting. Example: a
     * non-intelligent TCP device with known target T, an IP and a MAC yields T, then TCP:ip, then
     * TCP:mac, then null.
     */
    private String nextConnectionAttemptTarget() {
        EpsonPrinterDevice printerDevice = (EpsonPrinterDevice)this.getPrinterDevice();
        EpsonPrinterType printerType = EpsonUtils.printerTypeForModel(printerDevice.getModelName());


        String ipAddress = printerDevice.getIpAddress();
        String macAddress = printerDevice.getMacAddress().toString();
        // A device whose IP equals the Bluetooth placeholder is treated as Bluetooth: targets get
        // the BT prefix and both IP steps are skipped.
        boolean hasBluetooth = printerDevice.getIpAddress().equals(kBluetoothPrinterIp);
        boolean isIntelligent = printerType==EpsonPrinterType.EPT_INTELLIGENT;
        boolean isUnknownType = printerType==EpsonPrinterType.EPT_UNKNOWN;

        boolean hasIp = notEmptyIp(ipAddress);
        boolean hasMac = notEmptyMac(macAddress);
        String connectionType = hasBluetooth ? "BT" : "TCP";
        String knownTarget = printerDevice.getTarget();
        boolean hasKnownTarget = notEmpty(knownTarget);
        // A target ending in ']' already names a printer; an intelligent device's known target is
        // used directly only when it does.
        boolean knownTargetSpecifiesPrinter = hasKnownTarget && knownTarget.charAt(knownTarget.length()-1) == ']';


        // 1. First try the known target if we have one
        if (hasKnownTarget && (!isIntelligent || knownTargetSpecifiesPrinter) && !attemptedTargets.contains(knownTarget)) {
            return knownTarget;
        }

        // 2. Try IP address
        boolean canTryIpAddress = hasIp &&
                                  !hasBluetooth &&
                                  (isIntelligent || isUnknownType);
        if (canTryIpAddress) {
            String target = connectionType+":"+ipAddress+"[local_printer]";
            if (!attemptedTargets.contains(target)) {
                return target;
            }
        }

        // 3. Try using mac address as target
        boolean canTryMacAddress = hasMac &&
                                   (isIntelligent || isUnknownType);
        if (canTryMacAddress) {
            String target = connectionType+":"+macAddress+"[local_printer]";
            if (!attemptedTargets.contains(target)) {
                return target;
            }
        }

        // 4. Don't try any more if we have been able to connect in the past.
        if (hasPreviouslyConnected()) {
            return null;
        }

        // 5. Normal IP without [local_printer]
        boolean canTryIpAddressNoIntelliset = hasIp &&
                                             !hasBluetooth;
        if (canTryIpAddressNoIntelliset) {
            String target = connectionType+":"+ipAddress;
            if (!attemptedTargets.contains(target)) {
                return target;
            }
        }

        // 6. Normal mac address without [local_printer]
        if (hasMac) {
            String target = connectionType+":"+macAddress;
            if (!attemptedTargets.contains(target)) {
                return target;
            }
        }

        return null;
    }

    /*
     * ReceiveListener
     */
    public void onPtrReceive(final Printer printerObject,
                             final int code, final PrinterStatusInfo status,
                             final String printJobTitle) {

        // The work runs on a new thread, and printWithVendor may start the next attempt from that
        // thread.
        new Thread(new Runnable() {
            public synchronized void run() {

                try {
                    disconnectFromPrinter();
                } catch (Epos2Exception e) {
                    Log.e(TAG, "["+proccessId+"] onPtrReceive: "+ EpsonUtils.exceptionDescription(e));
                } finally {
                    cleanUpPrinter();

                    boolean retry = false;
                    // A nonzero code counts as a POST failure on the current target, and a retry
                    // happens only if another target is left.
                    if (code != 0) {
                        Log.d(TAG, "["+proccessId+"] onPtrReceive: Not successful: code: " + code);
                        attemptedTargets.add(currentConnectionTarget);
                        failedConnectionTypes.add(FAIL_POST_CONNECTION);
                        retry = nextConnectionAttemptTarget() != null;
                    } else {
                        Log.d(TAG, "onPtrReceive["+proccessId+"] Finish Print                  SUCCESS(4/4)");
                    }

                    if (retry) {
                        Log.d(TAG, "["+proccessId+"] onPtrReceive: new target, try again");
                        printWithVendor();
                    } else {
                        Log.d(TAG, "["+proccessId+"] onPtrReceive: Finished: " + EpsonUtils.callbackCodeDescription(code));

                        boolean successful = code == 0;

                        // A non-empty attemptedTargets means an earlier target failed, so the
                        // target that worked is passed to PrinterManager along with the device.
                        if (successful && attemptedTargets.size() > 0) {
                            PrinterManager.getInstance().updateEpsonTarget(getPrinterDevice(),
                                                                           currentConnectionTarget);
                        }

                        getPrintJobListener().onPrint(EpsonPrintJob.this, successful);
                    }
                }
            }
        }).start();
    }

    private boolean notEmpty(String string) {
        return string!=null && string.length()>0;
    }

    private boolean notEmptyIp(String ipAddress) {
        // Excludes the Bluetooth placeholder IP so that it never counts as an IP target.
        return notEmpty(ipAddress) && !ipAddress.equals(kBluetoothPrinterIp);
    }

    private boolean notEmptyMac(String macAddress) {
        // Excludes the invalid-MAC constant so that it is never used as a target.
        return notEmpty(macAddress) && !macAddress.equals(kInvalidMacAddress);
    }

    private boolean hasPreviouslyConnected() {
        return failedConnectionTypes.contains(FAIL_POST_CONNECTION);
    }
}
