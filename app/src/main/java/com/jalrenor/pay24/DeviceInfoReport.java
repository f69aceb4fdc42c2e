/*
 * Builds an indented JSON text of the device identifiers and details that the Nuovo SDK reports,
 * such as IMEI, ICCID, IMSI, carrier and model. It returns an empty string when the device info is
 * null or serialization fails.
 */
package com.jalrenor.pay24;

import com.fenvelia.mobilock.nuovo.sdk.NUDeviceInfo;
import com.fenvelia.mobilock.nuovo.sdk.Nuovo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoReport {
    public static String getDeviceInfoJson() {
        NUDeviceInfo deviceInfo = Nuovo.instance().getDeviceInfo();
        if (deviceInfo != null) {
            // A raw HashMap keeps no order, so the keys in the JSON output do not follow the order
            // in which they are put here.
            HashMap map = new HashMap();
            map.put("UNIQUE ID:", deviceInfo.getDeviceUniqueId());
            map.put("SERIAL#:", deviceInfo.getSerialNumber());
            map.put("GSM SERIAL#:", deviceInfo.getGsmSerialNumber());
            map.put("BUILD SERIAL#:", deviceInfo.getBuildSerialNumber());
            map.put("IMEI#:", deviceInfo.getImeiNo());
            map.put("ICCID#:", deviceInfo.getIccidNo());
            map.put("IMSI#:", deviceInfo.getImsiNo());
            map.put("Carrier#:", deviceInfo.getCarrier());
            map.put("OS#:", deviceInfo.getOs());
            map.put("OSVersion#:", deviceInfo.getOsVersion());
            map.put("Make:", deviceInfo.getMake());
            map.put("Model:", deviceInfo.getModel());
            try {
                // toString(2) indents each level by two spaces. A JSONException is swallowed and
                // falls through to the empty-string return.
                return new JSONObject(map).toString(2);
            } catch (JSONException unused) {
            }
        }
        // Callers cannot tell null device info from a failed serialization, because both yield "".
        return "";
    }
}
