/*
 * Value holder for one discovered display, with its id, IP and name, plus two JSON renderings of
 * those three fields.
 */
package com.welmeren.display.bonjour;

import com.welmeren.util.KLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayBJDevice {
    private static String TAG = "DisplayBJDevice";

    public String deviceId;
    public String deviceIp;
    public String deviceName;

    public DisplayBJDevice(String deviceId, String deviceIp, String deviceName) {
        this.deviceId = deviceId;
        this.deviceIp = deviceIp;
        this.deviceName = deviceName;
    }

    public String toString() {
        return "{ id: " + this.deviceId + ", ip: " + this.deviceIp + ", name: " + this.deviceName + " }";
    }

    /**
     * The object is created before any put, so on a JSONException the error is logged and the
     * object filled so far is returned.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("id", this.deviceId);
            jsonObject.put("ip", this.deviceIp);
            jsonObject.put("name", this.deviceName);

        } catch (JSONException e) {
            KLog.e(TAG,"toJsonObject: failed to convert to JSON: " + toString());
            KLog.e(TAG,"toJsonObject: error: " + e);
        }
        return jsonObject;
    }

    /**
     * Builds the JSON text with backslash-escaped quotes, turns every backslash into three, then
     * wraps the result in backslash-quote pairs: id a gives {\"id\":\"a\"... then
     * {\\\"id\\\":\\\"a\\\"... and finally \"{\\\"id...}\". Field values are inserted as they are.
     */
    public String stringRepresentation() {
        String jsonString = "{\\\"id\\\":\\\"" + this.deviceId + "\\\",\\\"ip\\\":\\\"" + this.deviceIp + "\\\",\\\"name\\\":\\\"" + this.deviceName + "\\\"}";
        jsonString = jsonString.replace("\\", "\\\\\\");
        jsonString = "\\\"" + jsonString + "\\\"";
        return jsonString;
    }
}
