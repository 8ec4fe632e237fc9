/*
 * Builds a device registration request. The sub flag picks the operation "register" or
 * "unregister", and the constructor captures the token, the locale, a one-element product list and
 * a DeviceInfo read from android.os.Build. DeviceInfo is an inner class that formats the model
 * with capitalize, and the getters expose the captured values.
 */
package com.torlelor.bbwa.dataobjects;

import android.os.Build;

import java.util.ArrayList;

public class GCMRegistration
{
    private String operation;
    private String serviceToken;
    private String locale;
    private DeviceInfo deviceInfo;
    private ArrayList<String> products;

    public GCMRegistration(String regId, boolean sub, String inputLocale)
    {
        operation = sub ? "register" : "unregister";
        serviceToken = regId;
        locale = inputLocale;

        deviceInfo = new DeviceInfo();

        products = new ArrayList<String>();
        products.add("BBW");
    }

    public class DeviceInfo
    {
        private String model;
        private String deviceID;
        private String osVersion;

        public DeviceInfo()
        {
            String manufacturer = Build.MANUFACTURER;

            model = Build.MODEL;
            // The startsWith check is case-sensitive. Manufacturer "acme" with model "acme X1"
            // gives "Acme X1", and model "X1" gives the same result by prefixing.
            if (model.startsWith(manufacturer)) {
                model = capitalize(model);
            } else {
                model = capitalize(manufacturer) + " " + model;
            }

            deviceID = Build.SERIAL;
            osVersion = Build.VERSION.RELEASE;
        }

        public String getModel() { return model; }
        public String getDeviceId() { return deviceID; }
        public String getOsVersion() { return osVersion; }
    }

    /**
     * Uppercases only the first character; null or empty input yields "", and a string that
     * already starts in uppercase is returned unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (!Character.isUpperCase(first)) {
            return Character.toUpperCase(first) + s.substring(1);
        } else {
            return s;
        }
    }

    public String getOperation() { return operation; }
    public String getServiceToken() { return serviceToken; }
    public String getLocale() { return locale; }
    public DeviceInfo getDeviceInfo() { return deviceInfo; }
}
