// Stand-in for Zebra's EMDK (a device library that can't be had here): the checked exception the
// scanner throws when a call does not fit its state (e.g. read() before enable()).
package com.symbol.emdk.barcode;

public class ScannerException extends Exception {

    public ScannerException(String message) {
        super(message);
    }
}
