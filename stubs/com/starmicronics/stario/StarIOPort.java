/*
 * Stand-in for Star's StarIO SDK (not served by any registry). The network is simulated: the
 * Star printers on it are those that a run or a test adds to PRINTERS.
 */
package com.starmicronics.stario;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StarIOPort {

    /** The simulated Star printers on the network. */
    public static final List<PortInfo> PRINTERS = new CopyOnWriteArrayList<>();

    /**
     * The printers whose port name starts with the given interface, e.g. "TCP:".
     */
    public static ArrayList<PortInfo> searchPrinter(String target) throws StarIOPortException {
        ArrayList<PortInfo> found = new ArrayList<>();
        for (PortInfo printer : PRINTERS) {
            if (printer.getPortName().startsWith(target)) {
                found.add(printer);
            }
        }
        return found;
    }
}
