// Stand-in for Zebra's EMDK (a device library that can't be had here): the outcome of a read.
package com.symbol.emdk.barcode;

public enum ScannerResults {
    SUCCESS
}
