package com.welmeren.net;

import java.util.Locale;

/**
 * A MAC address held in its colon-separated, upper-case form, e.g. "00:11:62:AB:CD:EF". Colons,
 * dashes or no separators are read. An empty string stands for a device that reported no MAC.
 */
public class MacAddress {

    private final String address;

    /**
     * Throws IllegalArgumentException when the text is neither empty nor six hex bytes.
     */
    public MacAddress(String text) {
        String hex = text.replaceAll("[:-]", "").toUpperCase(Locale.ROOT);
        if (hex.length() == 0) {
            address = "";
            return;
        }
        if (!hex.matches("[0-9A-F]{12}")) {
            throw new IllegalArgumentException("Not a MAC address: " + text);
        }
        StringBuilder builder = new StringBuilder(hex.substring(0, 2));
        for (int i = 2; i < 12; i += 2) {
            builder.append(':').append(hex, i, i + 2);
        }
        address = builder.toString();
    }

    /**
     * Equal to another MacAddress, or to a String that reads as the same address. A String that
     * is no MAC address throws IllegalArgumentException.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof String) {
            other = new MacAddress((String) other);
        }
        return other instanceof MacAddress && address.equals(((MacAddress) other).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }

    @Override
    public String toString() {
        return address;
    }
}
