// Stand-in for Zebra's EMDK (a device library that can't be had here): the common type of the
// feature managers that EMDKManager.getInstance hands out (here only BarcodeManager).
package com.symbol.emdk;

public interface EMDKBase {
}
