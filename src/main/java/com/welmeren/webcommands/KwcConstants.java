/*
 * Command names the page puts in a message's "webCommand" field; KWebCommandManager switches on
 * them and KWebCommand checks the test one, so matching is exact and case-sensitive.
 */
package com.welmeren.webcommands;

public class KwcConstants {
    public static final String KWC_WEBKIT_TEST = "testWebKit";
    public static final String KWC_ALERT = "alert";
    public static final String KWC_APPS_FLYER_EVENT = "appsFlyerEvent";
    public static final String KWC_CONFIG = "config";
    public static final String KWC_DISPLAY = "display";
    public static final String KWC_INTERCOM_SET_PERSON = "setIntercomPerson";
    public static final String KWC_INTERCOM_SUPPORT = "intercomSupport";
    public static final String KWC_PRINTING_FIND_PRINTERS = "findprinters";
    public static final String KWC_PRINTING_PRINT = "printfunction";

}
