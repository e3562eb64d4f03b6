/*
 * Drives the printing commands through the bridge against simulated Epson (Discovery.DEVICES) and
 * Star (StarIOPort.PRINTERS) networks. findprinters answers with a DISCOVERY script once its 5000
 * ms search ends. printfunction queues a job whose result comes back as a CALLBACK script keyed by
 * the job's ID. The connection targets an Epson job tried are read back from the "EpsonPrintJob"
 * log lines, in the order they were logged.
 */
package com.welmeren.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.welmeren.androidapp.AppHarness;
import com.welmeren.androidapp.RecordingWebView;
import com.welmeren.net.MacAddress;
import com.welmeren.printing.epson.EpsonPrinterDevice;
import com.welmeren.printing.star.StarPrinterLocator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class PrintingTest extends AppHarness {
    private static final String CALLBACK = "WelmerenPos.PrintManager.nativeAppPrintCallback(";
    private static final String DISCOVERY = "Welmeren.Printer.listenPrinterDiscovery(";
    private static final String DOCKET = "<docket><page><lines>"
            + "<text align=\"center\" dw=\"1\" dh=\"1\">SHOP</text>"
            + "<text em=\"1\" ul=\"1\">Total 5.00</text><feed/><text>Thanks</text><cut/>"
            + "</lines></page></docket>";

    /**
     * Both device lists are static and outlive a test, so each test starts from an empty network.
     */
    @Before
    public void clearNetwork() {
        Discovery.DEVICES.clear();
        StarIOPort.PRINTERS.clear();
    }

    private static DeviceInfo epson(String name, String ip, String mac) {
        // Device type 1 with target "TCP:"+ip, which the Printer stub's connect matches on the IP.
        DeviceInfo device = new DeviceInfo(1, "TCP:" + ip, name, ip, mac);
        Discovery.DEVICES.add(device);
        return device;
    }

    private void findPrinters() throws Exception {
        bridge.webMessageToNative("{\"webCommand\":\"findprinters\"}");
        // Advances the clock through the whole search window; the first test shows that nothing is
        // reported at 4900 ms.
        idle(5000);
        assertNotNull(awaitScript(DISCOVERY));
    }

    private void print(String id, String model, String ip, String mac, String drawer) throws Exception {
        print(id, model, ip, mac, drawer, DOCKET);
    }

    private void print(String id, String model, String ip, String mac, String drawer, String docket) throws Exception {
        // IsOpenCashDrawer is the string "TRUE" or "FALSE", not a boolean.
        bridge.webMessageToNative(new JSONObject().put("webCommand", "printfunction").put("ID", id)
                .put("PrinterModel", model).put("RawIpAddress", ip).put("RawMacAddress", mac)
                .put("Content", docket).put("IsOpenCashDrawer", drawer).put("PrintTimeout", 10).toString());
    }

    private JSONObject awaitCallback(String id) throws Exception {
        String script = awaitScript(CALLBACK + "\"" + id + "\"");
        assertNotNull(script);
        // Skips the prefix, the two quotes around the id and two more characters. For "j1" that is
        // CALLBACK.length() + 6, leaving only the result object without its closing parenthesis.
        return new JSONObject(script.substring(CALLBACK.length() + id.length() + 4, script.length() - 1));
    }

    private static List<String> triedTargets() {
        List<String> targets = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EpsonPrintJob")) {
            if (item.msg.contains("currentConnectionTarget: ")) {
                // Keeps the text after the first ": ", which is the target itself, in the order
                // the job logged it.
                targets.add(item.msg.substring(item.msg.indexOf(": ") + 2));
            }
        }
        return targets;
    }

    @Test
    public void findPrintersReportsEachDeviceAfterTheSearchAndTheCurrentListDuringIt() throws Exception {
        epson("TM-T88V-i", "127.0.0.11", "00:11:62:00:00:11");
        epson("TM-T20II", "127.0.0.12", "00:11:62:00:00:12");
        epson("", "127.0.0.13", "");
        bridge.webMessageToNative("{\"webCommand\":\"findprinters\"}");
        bridge.webMessageToNative("{\"webCommand\":\"findprinters\"}");
        // Two requests in a row record exactly one script before the search ends. Per the test's
        // name, that is the current list answering the request made during the search.
        assertEquals(1, RecordingWebView.scripts.size());
        RecordingWebView.scripts.clear();
        // Nothing is reported at 4900 ms; the final list arrives only at the full 5000 ms.
        idle(4900);
        assertTrue(RecordingWebView.scripts.isEmpty());

        idle(100);
        String script = awaitScript(DISCOVERY);
        // A device with an empty name is reported as "TM-Unknown " plus its IP. Each device has
        // vendor type 1 and printer type 4.
        assertEquals(DISCOVERY + "[{\"macAddress\":\"00:11:62:00:00:11\",\"ipAddress\":\"127.0.0.11\","
                + "\"modelName\":\"TM-T88V-i\",\"printerVendorType\":1,\"printerType\":4},"
                + "{\"macAddress\":\"00:11:62:00:00:12\",\"ipAddress\":\"127.0.0.12\","
                + "\"modelName\":\"TM-T20II\",\"printerVendorType\":1,\"printerType\":4},"
                + "{\"macAddress\":\"\",\"ipAddress\":\"127.0.0.13\","
                + "\"modelName\":\"TM-Unknown 127.0.0.13\",\"printerVendorType\":1,\"printerType\":4}])", script);
        PrinterManager printers = PrinterManager.getInstance();
        // The TM-T88V-i is given the "[local_printer]" suffix while the TM-T20II keeps its plain
        // target. A printer can be looked up by IP or by MAC.
        assertEquals("TCP:127.0.0.11[local_printer]", ((EpsonPrinterDevice) printers.getPrinter("127.0.0.11")).getTarget());
        assertEquals("TCP:127.0.0.12", ((EpsonPrinterDevice) printers.getPrinter("00:11:62:00:00:12")).getTarget());

        // With the network emptied, a new search reports an empty list.
        Discovery.DEVICES.clear();
        bridge.webMessageToNative("{\"webCommand\":\"findprinters\"}");
        idle(5000);
        assertEquals(DISCOVERY + "[])", awaitScript(DISCOVERY));

        // A search asked for on a thread that has no Looper still reports.
        Thread noLooper = new Thread(() -> bridge.webMessageToNative("{\"webCommand\":\"findprinters\"}"));
        noLooper.start();
        noLooper.join();
        idle(5000);
        assertEquals(DISCOVERY + "[])", awaitScript(DISCOVERY));
    }

    @Test
    public void printJobsPrintTheDocketOneAfterTheOtherAndCallBack() throws Exception {
        DeviceInfo printer = epson("TM-T88V", "127.0.0.21", "00:11:62:00:00:21");
        findPrinters();
        print("j1", "TM-T88V", "127.0.0.21", "00:11:62:00:00:21", "FALSE");
        // j2 has no MAC and still prints through its IP; the two jobs run in turn on the one
        // connection-limited device.
        print("j2", "TM-T88V", "127.0.0.21", "", "FALSE");

        JSONObject first = awaitCallback("j1");
        assertTrue(first.getBoolean("success"));
        JSONObject details = first.getJSONObject("printer");
        assertEquals("127.0.0.21", details.getString("ipAddress"));
        assertEquals("00:11:62:00:00:21", details.getString("macAddress"));
        assertEquals("TM-T88V", details.getString("modelName"));
        assertEquals(1, details.getInt("printerVendorType"));
        assertTrue(awaitCallback("j2").getBoolean("success"));

        // dw/dh="1" becomes size 2 2 and is reset with size -2 -2 (Printer.PARAM_DEFAULT). em and
        // ul set emphasis and underline, then clear them. The stub's feed and cut each end a line,
        // which puts the "\n" before "Thanks".
        String docket = "<lang 0><size 2 2><align 1>SHOP<size -2 -2><align 0>"
                + "<style reverse=0 underline=1 emphasis=1>Total 5.00<style reverse=0 underline=0 emphasis=0>"
                + "<feed 1>\nThanks<cut 1>\n";
        assertEquals(List.of(docket, docket), printer.printed);
        // A TM-T88V is tried only on its plain TCP target, and it succeeds there first time.
        assertEquals(List.of("TCP:127.0.0.21", "TCP:127.0.0.21"), triedTargets());
    }

    @Test
    public void aPrinterOnNoTargetFailsAfterEveryTargetWasTried() throws Exception {
        // With no matching device and no model, the job tries four targets in this order: IP and
        // MAC with the "[local_printer]" suffix, then both without it. After that it reports
        // failure.
        print("j3", "", "127.0.0.99", "00:11:62:00:00:99", "FALSE");
        assertEquals("{\"success\":false}", awaitCallback("j3").toString());
        assertEquals(List.of("TCP:127.0.0.99[local_printer]", "TCP:00:11:62:00:00:99[local_printer]",
                "TCP:127.0.0.99", "TCP:00:11:62:00:00:99"), triedTargets());
    }

    @Test
    public void aDocketThatFailsAfterConnectingFreesThePrinterAndWhitespaceBetweenLinesPrints() throws Exception {
        DeviceInfo printer = epson("TM-T20II", "127.0.0.51", "00:11:62:00:00:51");
        print("j7", "TM-T20II", "127.0.0.51", "00:11:62:00:00:51", "FALSE",
                "<docket><page><lines><text dw=\"x\">A</text></lines></page></docket>");
        // dw="x" fails after the connection is made. j8 can print on the same device only because
        // the failed job disconnected; otherwise the stub would throw ERR_IN_USE.
        assertEquals("{\"success\":false}", awaitCallback("j7").toString());

        print("j8", "TM-T20II", "127.0.0.51", "00:11:62:00:00:51", "FALSE",
                "<docket><page><lines>\n<text>A</text>\n<cut/></lines></page></docket>");
        assertTrue(awaitCallback("j8").getBoolean("success"));
        // Only j8 reached the device. The "\n" text between the line elements is printed as text,
        // giving "\nA\n" before the cut.
        assertEquals(List.of("<lang 0>\nA\n<cut 1>\n"), printer.printed);
    }

    @Test
    public void aDrawerKickSendsOnlyThePulse() throws Exception {
        DeviceInfo printer = epson("TM-T20II", "127.0.0.25", "00:11:62:00:00:25");
        print("j4", "TM-T20II", "127.0.0.25", "00:11:62:00:00:25", "TRUE");
        assertTrue(awaitCallback("j4").getBoolean("success"));
        // A drawer kick prints none of the docket: one pulse with drawer -2 (PARAM_DEFAULT) and
        // time 0.
        assertEquals(List.of("<pulse -2 0>"), printer.printed);
    }

    @Test
    public void theTargetThatWorkedAfterAFailureIsTriedFirstNextTime() throws Exception {
        DeviceInfo printer = epson("TM-T88V", "127.0.0.31", "00:11:62:00:00:31");
        // The job asks for .32 but the device is at .31. The IP target fails and the MAC target
        // with "[local_printer]" succeeds.
        print("j5", "", "127.0.0.32", "00:11:62:00:00:31", "FALSE");
        assertTrue(awaitCallback("j5").getBoolean("success"));
        assertEquals(List.of("TCP:127.0.0.32[local_printer]", "TCP:00:11:62:00:00:31[local_printer]"), triedTargets());

        ShadowLog.clear();
        print("j6", "", "127.0.0.32", "00:11:62:00:00:31", "FALSE");
        assertTrue(awaitCallback("j6").getBoolean("success"));
        // The target that worked for j5 is tried first now, so a single attempt is logged.
        assertEquals(List.of("TCP:00:11:62:00:00:31[local_printer]"), triedTargets());
        assertEquals(2, printer.printed.size());
    }

    @Test
    public void starPrintersHaveTheirIpAndModelInPlace() {
        StarIOPort.PRINTERS.add(new PortInfo("TCP:127.0.0.41", "00:11:62:00:00:41", "TSP143"));
        StarPrinterLocator locator = new StarPrinterLocator();
        locator.findPrinters();
        PrinterDevice[] found = locator.finishLocating();
        assertEquals(1, found.length);
        assertEquals("127.0.0.41", found[0].getIpAddress());
        assertEquals("TSP143", found[0].getModelName());
        assertEquals(new MacAddress("00:11:62:00:00:41"), found[0].getMacAddress());
        assertEquals(PrinterDevice.PRINTER_VENDOR_STAR, (int) found[0].getVendorType());
    }
}
