/*
 * Stand-in for Star's StarIO SDK (not served by any registry): only what the app calls.
 */
package com.starmicronics.stario;

public class StarIOPortException extends Exception {
    public StarIOPortException(String message) {
        super(message);
    }
}
