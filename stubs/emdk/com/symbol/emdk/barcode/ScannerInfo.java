// Stand-in for Zebra's EMDK (a device library that can't be had here): the description of one
// scanner device.
package com.symbol.emdk.barcode;

public class ScannerInfo {

    private final String friendlyName;
    private final boolean defaultScanner;

    ScannerInfo(String friendlyName, boolean defaultScanner) {
        this.friendlyName = friendlyName;
        this.defaultScanner = defaultScanner;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public boolean isDefaultScanner() {
        return defaultScanner;
    }
}
