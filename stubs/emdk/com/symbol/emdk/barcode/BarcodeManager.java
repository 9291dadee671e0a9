// Stand-in for Zebra's EMDK (a device library that can't be had here): the barcode feature. It
// knows one scanner, the default "2D Barcode Imager", and opens a Scanner for it on request.
package com.symbol.emdk.barcode;

import com.symbol.emdk.EMDKBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BarcodeManager implements EMDKBase {

    private final ScannerInfo imager = new ScannerInfo("2D Barcode Imager", true);
    private final List<Scanner> opened = new ArrayList<>();

    public BarcodeManager() {
    }

    public List<ScannerInfo> getSupportedDevicesInfo() {
        List<ScannerInfo> devices = new ArrayList<>();
        devices.add(imager);
        return devices;
    }

    /** A Scanner for a device of this manager's list, or null for any other. */
    public synchronized Scanner getDevice(ScannerInfo scannerInfo) {
        if (scannerInfo != imager) {
            return null;
        }
        Scanner scanner = new Scanner(scannerInfo);
        opened.add(scanner);
        return scanner;
    }

    /** Called when the EMDKManager is released: its scanners go with it. */
    public synchronized void releaseAll() {
        for (Scanner scanner : opened) {
            try {
                scanner.release();
            } catch (ScannerException e) {
                // released by the app already
            }
        }
        opened.clear();
    }
}
