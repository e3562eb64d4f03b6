/*
 * Asks an Epson device's web configuration page which printer it hosts, and builds a target naming
 * that printer. getIntelligentTarget fetches the page and answers an HTTP 401 with Digest
 * authentication through tryAuth. getPrinters then parses each test-print entry into a ConfigData,
 * and getIntelligentPrinter picks the entry whose IP field is '-'. Any failure along the way,
 * including authentication, yields null rather than an exception.
 */
package com.welmeren.printing.epson;

import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class EpsonPrinterConfig {
    private final String TAG = "EpsonPrinterConfig";

    /**
     * Returns knownTarget with the hosted printer's name appended in brackets; for example T plus
     * the name 'p1' gives T[p1]. Returns null if the target already ends in ']', if no entry
     * qualifies, or if any step throws.
     */
    public String getIntelligentTarget(String knownTarget, String knownIp) {
        boolean knownTargetSpecifiesIntelligentPrinter = knownTarget.charAt(knownTarget.length()-1) == ']';
        if (knownTargetSpecifiesIntelligentPrinter) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http://"+knownIp+"/webconfig/config_epos_print.cgi");
            connection = tryAuth((HttpURLConnection) url.openConnection());
            InputStream webPageStream = connection.getInputStream();
            ArrayList<ConfigData> printers = getPrinters(webPageStream);
            ConfigData intelligentPrinter = getIntelligentPrinter(printers);

            String intelligentTarget = null;
            if (intelligentPrinter!=null) {
                intelligentTarget = knownTarget +
                                    "[" +
                                    intelligentPrinter.name.substring(1, intelligentPrinter.name.length()-1) +
                                    "]";
            }
            return intelligentTarget;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Each matching line loses its doTestPrint( prefix and its )"></td> suffix, then is split on '
     * , '. Fields 0 and 2 become name and IP address, both still quoted. A read error stops
     * parsing and returns the entries found so far.
     */
    private ArrayList<ConfigData> getPrinters(InputStream webPageStream) {
        String str;
        ArrayList<ConfigData> printers = new ArrayList<>();
        try {
            InputStreamReader reader = new InputStreamReader(webPageStream);
            BufferedReader buff = new BufferedReader(reader);
            while ((str = buff.readLine()) != null) {
                if (str.contains("onClick=\"doTestPrint")) {
                    String onClickString = str.replaceAll(".*onClick=\"doTestPrint[(]", "")
                                              .replaceAll("[)]\"></td>", "");
                    String[] splitEntry = onClickString.split(" , ");
                    printers.add(new ConfigData(splitEntry[0], splitEntry[2]));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return printers;
    }


    public ConfigData getIntelligentPrinter(ArrayList<ConfigData> printers) {
        for (int i = 0; i < printers.size(); i++) {
            ConfigData printer = printers.get(i);
            // The IP field still carries its quotes, hence the comparison with a quoted dash.
            if (printer.ipAddress.equals("'-'")) {
                // the printer listed with '-' as its IP address is the intelligent printer itself
                return printer;
            }
        }
        return null;
    }


    private HttpURLConnection tryAuth(HttpURLConnection connection) throws IOException {
        // getResponseCode sends the first, unauthenticated request. Only a 401 triggers Digest
        // authentication, and a null result becomes AuthenticationException.
        if (connection.getResponseCode() == 401) {
            connection = tryDigestAuthentication(connection, "epson", "epson");
            if (connection == null) {
                throw new AuthenticationException();
            }
        }
        return connection;
    }

    /**
     * Builds a Digest response from the challenge's realm and nonce. It hashes
     * username:realm:password and method:path with MD5, then hashes the first hash, the nonce and
     * the second hash joined by colons; each hash is lowercase hex. The header goes on a new,
     * unsent connection to the same URL. Null means there was no Digest challenge or the build
     * failed.
     */
    private HttpURLConnection tryDigestAuthentication(HttpURLConnection connection,
                                                      String username,
                                                      String password) {

        String authenticateHeader = connection.getHeaderField("WWW-Authenticate");
        if ((authenticateHeader == null) || (!authenticateHeader.startsWith("Digest "))) {
            return null;
        }
        // substring(7) drops the 'Digest ' prefix checked above.
        HashMap<String, String> parameters = splitAuthFields(authenticateHeader.substring(7));
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException noAlgorithmException) {
            return null;
        }
        Joiner colonJoiner = Joiner.on(':');
        String part1;
        String part2;
        String combined;
        String hashedCombined;
        try {
            messageDigest.reset();
            part2 = colonJoiner.join(username, parameters.get("realm"), password);
            messageDigest.update(part2.getBytes("ISO-8859-1"));
            part1 = bytesToHexString(messageDigest.digest());

            messageDigest.reset();
            part2 = colonJoiner.join(connection.getRequestMethod(), connection.getURL().getPath());
            messageDigest.update(part2.getBytes("ISO-8859-1"));
            part2 = bytesToHexString(messageDigest.digest());

            messageDigest.reset();
            combined = colonJoiner.join(part1, parameters.get("nonce"), part2);
            messageDigest.update(combined.getBytes("ISO-8859-1"));
            hashedCombined = bytesToHexString(messageDigest.digest());
        } catch (UnsupportedEncodingException unsupportedEncoding) {
            return null;
        }


        StringBuilder headerBuilder = new StringBuilder(128)
                .append("Digest ")
                .append("username").append("=\"").append(username).append("\",")
                .append("realm").append("=\"").append(parameters.get("realm")).append("\",")
                .append("nonce").append("=\"").append(parameters.get("nonce")).append("\",")
                .append("uri").append("=\"").append(connection.getURL().getPath()).append("\",")
                .append("response").append("=\"").append(hashedCombined).append("\"");




        try {
            HttpURLConnection authenticatedConnection =
                           (HttpURLConnection)connection.getURL().openConnection();
            authenticatedConnection.addRequestProperty("Authorization", headerBuilder.toString());
            return authenticatedConnection;
        } catch (IOException exception) {
            return null;
        }
    }

    /**
     * Splits on commas, then splits each field at its first '=' only, trimming quotes, tabs and
     * spaces from both parts; for example realm="x", nonce="n1" maps realm to x and nonce to n1.
     */
    private static HashMap<String, String> splitAuthFields(String text) {
        HashMap<String, String> parameters = Maps.newHashMap();
        CharMatcher quotesAndSpace = CharMatcher.anyOf("\"\t ");
        Iterable<String> fieldStrings = Splitter.on(',').trimResults().omitEmptyStrings().split(text);
        Iterator<String> iterator = fieldStrings.iterator();
        while (iterator.hasNext()) {
            String fieldString = iterator.next();
            Iterable<String> keyValue = Splitter.on('=').limit(2).trimResults(quotesAndSpace).split(fieldString);
            String[] keyValueArray = Iterables.toArray(keyValue, String.class);
            parameters.put(keyValueArray[0], keyValueArray[1]);
        }
        return parameters;
    }

    private static final String HEX_LOOKUP = "0123456789abcdef";
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Masking keeps sign extension out: byte 0xA3 is -93, yet & 0xF0 then >> 4 gives 10
            // and & 0xF gives 3, which appends 'a3'.
            hexString.append(HEX_LOOKUP.charAt((bytes[i] & 0xF0) >> 4)).append(HEX_LOOKUP.charAt(bytes[i] & 0xF));
        }
        return hexString.toString();
    }




    public class ConfigData {
        String name;
        String ipAddress;

        ConfigData(String name, String ipAddress) {
            this.name = name;
            this.ipAddress = ipAddress;
        }
    }

    private static class AuthenticationException extends IOException {
        AuthenticationException() {
            super("Problems authenticating");
        }

        private static final long serialVersionUID = 1L;
    }
}
