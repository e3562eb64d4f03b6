/*
 * Serves an intelligent Epson printer's config page from a local HttpServer, either openly or
 * behind an HTTP Digest challenge. It checks that EpsonPrinterConfig.getIntelligentTarget builds
 * the target from the listed printer whose IP is '-'. When the login is refused, the result is
 * null.
 */
package com.welmeren.printing.epson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * An intelligent printer's web config page, served on this machine.
 */
public class EpsonPrinterConfigTest {
    private static final String PATH = "/webconfig/config_epos_print.cgi";
    private static final String PAGE = "<table>\n"
            + "<tr><td>prn0</td><td><input type=\"button\" onClick=\"doTestPrint('prn0' , 'TM-T20II' , '127.0.0.7' , '0')\"></td>\n"
            + "<tr><td>self</td><td><input type=\"button\" onClick=\"doTestPrint('local_printer' , 'TM-T88V-i' , '-' , '1')\"></td>\n"
            + "</table>\n";

    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String host(String password) throws Exception {
        // The Digest response without qop is MD5(HA1:nonce:HA2). HA1 is MD5 of user "epson", realm
        // "printer" and the password, and HA2 is MD5 of "GET:" plus the path. The nonce "abc123=="
        // matches the challenge below.
        String expected = "response=\"" + md5(md5("epson:printer:" + password) + ":abc123==:" + md5("GET:" + PATH)) + "\"";
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, (HttpExchange exchange) -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // A null password serves the page without a login. Otherwise the Authorization header
            // must end with the expected response, or the server answers 401 with the challenge
            // and no body (-1).
            if (password != null && (authorization == null || !authorization.endsWith(expected))) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"printer\", nonce=\"abc123==\"");
                exchange.sendResponseHeaders(401, -1);
            } else {
                byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1));
        // %032x restores the leading zeros that BigInteger drops, keeping each digest 32 hex
        // digits long.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void theTargetNamesTheListedPrinterWhoseIpIsADash() throws Exception {
        String ip = host(null);
        assertEquals("TCP:127.0.0.1[local_printer]", new EpsonPrinterConfig().getIntelligentTarget("TCP:127.0.0.1", ip));
        // A target that already names a printer in brackets gets no target.
        assertNull(new EpsonPrinterConfig().getIntelligentTarget("TCP:127.0.0.1[prn0]", ip));
    }

    @Test
    public void aDigestLoginAnswersTheChallenge() throws Exception {
        String ip = host("epson");
        // The client's password matches the server's, so the Digest answer passes.
        assertEquals("TCP:127.0.0.1[local_printer]", new EpsonPrinterConfig().getIntelligentTarget("TCP:127.0.0.1", ip));
    }

    @Test
    public void aRefusedLoginGivesNull() throws Exception {
        String ip = host("other");
        // The server expects the password "other", so the client's Digest answer never matches and
        // the lookup gives null.
        assertNull(new EpsonPrinterConfig().getIntelligentTarget("TCP:127.0.0.1", ip));
    }
}
