// Stand-in for Zebra's EMDK (a device library that can't be had here): the result of
// EMDKManager.getEMDKManager. The app ignores it and waits for onOpened.
package com.symbol.emdk;

public class EMDKResults {

    EMDKResults() {
    }
}
