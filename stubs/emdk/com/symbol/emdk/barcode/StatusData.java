// Stand-in for Zebra's EMDK (a device library that can't be had here): a status change of the
// scanner. The stand-in sends one when a read has finished and the scanner is idle again.
package com.symbol.emdk.barcode;

public class StatusData {

    StatusData() {
    }
}
