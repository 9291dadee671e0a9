// Stand-in for Zebra's EMDK (a device library that can't be had here): the entry point. Opening
// hands the listener a manager at once (posted to the main looper, as the device does it after
// connecting), whose BARCODE feature is a BarcodeManager with one simulated scanner.
package com.symbol.emdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.symbol.emdk.barcode.BarcodeManager;

public class EMDKManager {

    public interface EMDKListener {
        void onOpened(EMDKManager emdkManager);

        void onClosed();
    }

    public enum FEATURE_TYPE {
        BARCODE
    }

    private BarcodeManager barcodeManager;
    private boolean released = false;

    private EMDKManager() {
    }

    /**
     * Opens the manager. The listener gets onOpened on the main looper right after the caller's
     * current work, never inside this call.
     */
    public static EMDKResults getEMDKManager(Context context, final EMDKListener listener) {
        final EMDKManager manager = new EMDKManager();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!manager.released) {
                    listener.onOpened(manager);
                }
            }
        });
        return new EMDKResults();
    }

    /** The feature's manager, or null once this manager has been released. */
    public synchronized EMDKBase getInstance(FEATURE_TYPE featureType) {
        if (released) {
            return null;
        }
        if (featureType == FEATURE_TYPE.BARCODE) {
            if (barcodeManager == null) {
                barcodeManager = new BarcodeManager();
            }
            return barcodeManager;
        }
        return null;
    }

    /** Frees the manager and every scanner opened through it. */
    public synchronized void release() {
        released = true;
        if (barcodeManager != null) {
            barcodeManager.releaseAll();
            barcodeManager = null;
        }
    }
}
