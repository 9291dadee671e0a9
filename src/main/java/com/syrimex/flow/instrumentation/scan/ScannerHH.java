/*
 * Connects the scanner service to a view. resumeScan registers a receiver for the scanner
 * broadcast and starts ScannerService, and each broadcast carrying a "barcode" extra is handed to
 * the view's scannedData. createScan must supply the context and setViewBase the view before
 * resumeScan is called. isStartedService keeps register/start and unregister/stop paired, so
 * repeated resume or pause calls do nothing extra, and validation is inherited unchanged from
 * BarCodeScanHelper.
 */
package com.syrimex.flow.instrumentation.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.model.ScanSequence;
import com.syrimex.flow.services.ScannerService;

public class ScannerHH extends BarCodeScanHelper implements ScannerHHContract.Presenter {

    private final String LOG_TAG = getClass().getSimpleName();
    private Context context;

    private Intent intentService = null;
    /**
     * True between a resumeScan and the next pause or destroy; it prevents registering twice or
     * unregistering a receiver that is not registered, which Android rejects with an exception.
     */
    private boolean isStartedService = false;


    /**
     * Broadcasts without the "barcode" extra are ignored.
     */
    private BroadcastReceiver scannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("barcode")) {
                LOGH.d(LOG_TAG, "Broadcast data scanned: " + intent.getStringExtra("barcode"));

                viewBase.scannedData(intent.getStringExtra("barcode"));
            }
        }
    };

    public void createScan(Context context) {
        this.context = context;
    }

    private void startService(int cycle) {
        intentService = new Intent(context, ScannerService.class);
        intentService.putExtra("cycle", cycle);
        context.startService(intentService);
    }

    public void resumeScan() {
        if (!isStartedService) {
            LOGH.d(LOG_TAG, "Register scanner receiver");
            // Registered as not exported, so only broadcasts from within the app reach this
            // receiver.
            ContextCompat.registerReceiver(context, scannerReceiver,
                    new IntentFilter("com.syrimex.flow.ACTION_SCANNER"),
                    ContextCompat.RECEIVER_NOT_EXPORTED);

            LOGH.d(LOG_TAG, "Start Scanner Service");
            startService(ScannerService.CYCLE_CREATE);

            isStartedService = true;
        }
    }

    public void pauseScan() {
      // Pausing tears everything down, so the next resumeScan re-registers the receiver and
      // restarts the service.
      destroyScan();
    }

    public void destroyScan(){
        if (isStartedService) {
            LOGH.d(LOG_TAG, "Unregister scanner receiver");
            context.unregisterReceiver(scannerReceiver);
            if (intentService != null) {
                LOGH.d(LOG_TAG, "stop ScannerService");
                context.stopService(intentService);
            }

            isStartedService = false;
        }
    }

    @Override
    public void validateScan(String barValue, ScanSequence scanSequence) {
        super.validateScan(barValue, scanSequence);
    }

    public void setViewBase(ScannerHHContract.View viewBase) {
        this.viewBase = viewBase;
    }
}
