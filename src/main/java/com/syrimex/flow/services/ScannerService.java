/*
 * Runs a started service that opens an EMDK barcode scanner on request and rebroadcasts each
 * successful decode as an ACTION_SCANNER intent. A start intent carrying CYCLE_CREATE calls
 * createScan, which asks EMDK for its manager. That manager is delivered in onOpened, which fills
 * deviceList, picks and configures the scanner through initScanner, and arms the first read.
 * Decoded data reaches onData, and each status change in onStatus arms the next read, so reading
 * continues until destroyScan, run from onDestroy, disables and releases the scanner and the
 * manager. Null checks on scanner, barcodeManager and emdkManager decide which of these steps run.
 */
package com.syrimex.flow.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.syrimex.flow.logs.LOGH;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerConfig;
import com.symbol.emdk.barcode.ScannerException;
import com.symbol.emdk.barcode.ScannerInfo;
import com.symbol.emdk.barcode.ScannerResults;
import com.symbol.emdk.barcode.StatusData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScannerService extends Service implements EMDKManager.EMDKListener, Scanner.DataListener, Scanner.StatusListener {

    /**
     * LOG_TAG holds the full class name for the lifecycle logs, while TAG below holds the simple
     * name for the scanner-debug logs.
     */
    private final String LOG_TAG = getClass().getName();
    private EMDKManager emdkManager = null;
    private BarcodeManager barcodeManager = null;
    private Scanner scanner = null;
    private List<ScannerInfo> deviceList = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service is used only through start intents.
        return null;
    }


    /**
     * A start intent must carry ARG_CYCLE equal to CYCLE_CREATE to open the scanner; if the extra
     * is missing or holds any other value, onStartCommand does nothing.
     */
    public static final int CYCLE_CREATE = 1;
    public static final String ARG_CYCLE = "cycle";
    /**
     * Action and extra key of the broadcast sent for each decoded barcode, with the barcode text
     * stored under ARG_BARCODE.
     */
    public static final String ACTION_SCANNER = "com.syrimex.flow.ACTION_SCANNER";
    public static final String ARG_BARCODE = "barcode";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOGH.d(LOG_TAG, "onStartCommand()");

        if(intent != null){
            if(intent.hasExtra(ARG_CYCLE)){
                if (intent.getIntExtra(ARG_CYCLE, 0) == CYCLE_CREATE) createScan();
            }
        }
        // START_NOT_STICKY keeps the system from restarting the service on its own after it is
        // killed, so the scanner opens only on an explicit CYCLE_CREATE request.
        return START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        // Scanner and EMDK resources are freed before the framework teardown in super.onDestroy.
        destroyScan();
        super.onDestroy();
    }

    @Override
    public void onOpened(EMDKManager emdkManager) {
        // Only here do emdkManager and barcodeManager become non-null, and that is what lets
        // initScanner, reached through enumerateScannerDevices and startScan, find and open a
        // device.
        this.emdkManager = emdkManager;
        barcodeManager = (BarcodeManager) emdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);

        // Enumerate scanner devices
        enumerateScannerDevices();

        // The summary has one line per supported device and tags the first entry as current, with
        // its default flag. For example, two devices give two lines, the first containing
        // "current, Def=". It is broadcast under action "action_scanner" with extra "scanner".
        StringBuilder builder = new StringBuilder();
        int index = 0;
        for (ScannerInfo info : barcodeManager.getSupportedDevicesInfo()) {
            if (index == 0)
                builder.append("Scanner: \"").append(info.getFriendlyName()).append("\" ( current, Def=").append(info.isDefaultScanner()).append(")").append("\n");
            else
                builder.append("Scanner: \"").append(info.getFriendlyName()).append("\" ( Def=").append(info.isDefaultScanner()).append(")").append("\n");
            index++;
        }
        Intent i = new Intent("action_scanner");
        i.putExtra("scanner", builder.toString());
        sendBroadcast(i);
    }

    @Override
    public void onClosed() {
        // The manager is released and dropped here, so destroyScan later skips its own release of
        // it.
        if (emdkManager != null) {
            emdkManager.release();
            emdkManager = null;
        }
    }

    @Override
    public void onData(ScanDataCollection scanDataCollection) {
        // Only SUCCESS collections are forwarded; a null collection or any other result is dropped
        // without a broadcast.
        if ((scanDataCollection != null) && (scanDataCollection.getResult() == ScannerResults.SUCCESS)) {
            ArrayList<ScanDataCollection.ScanData> scanData = scanDataCollection.getScanData();

            // Iterate through scanned data and prepare the data
            for (ScanDataCollection.ScanData data : scanData) {
                // Each item gets its own task, so a collection yields one broadcast per non-null
                // data string.
                String dataString = data.getData();
                // Call AsyncTask to broadcast the scanned data
                new AsyncDataUpdate().execute(dataString);
            }
        }
    }



    /**
     * doInBackground passes the string through unchanged, and onPostExecute, which runs on the
     * main thread, logs it and sends ACTION_SCANNER; a null string sends nothing.
     */
    private class AsyncDataUpdate extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                LOGH.i(LOG_TAG, "Data Scanned: " + result);
                Intent intent = new Intent(ACTION_SCANNER);
                intent.putExtra(ARG_BARCODE, result);
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Every status change issues read() again after a 100 ms pause, so reading continues after
     * each scan. A failed read is ignored, and so is a status that comes after deInitScanner.
     */
    @Override
    public void onStatus(StatusData statusData) {
        try {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (scanner != null)
                scanner.read();
        } catch (ScannerException e) {

        }
    }


    /**
     * This runs only when scanner and barcodeManager are both null: on first start or after
     * destroyScan. With deviceList freshly emptied, the initScanner call here picks no device; the
     * scanner is chosen in onOpened, which refills deviceList from barcodeManager.
     */
    public void createScan(){
        if(scanner == null && barcodeManager == null) {
            LOGH.i(LOG_TAG, "createScan()");
            EMDKManager.getEMDKManager(ScannerService.this, ScannerService.this);
            deviceList = new ArrayList<ScannerInfo>();
            deInitScanner();
            initScanner();
        }else{
            LOGH.d(LOG_TAG, "createScan() allReady called");
        }
    }

    private static final String TAG = ScannerService.class.getSimpleName();

    /**
     * Returns the first device whose friendly name equals "2D Barcode Imager" ignoring case ("2d
     * barcode imager" matches), or null when none does.
     */
    private ScannerInfo get2dImageScannerInfo(List<ScannerInfo> deviceList){
        String str2DImage = "2D Barcode Imager";

        Iterator<ScannerInfo> it=null;
        ScannerInfo targetInfo = null;
        for (it = deviceList.iterator(); it.hasNext();) {
            targetInfo = it.next();
            String target = targetInfo.getFriendlyName();
            if(target.toLowerCase().equals(str2DImage.toLowerCase()))
                return targetInfo;
        }

        return null;
    }

    /**
     * Returns the first device flagged as default, or null for an empty list or when no device is
     * flagged.
     */
    private ScannerInfo getDefaultScannerInfo(List<ScannerInfo> deviceList){
        Iterator<ScannerInfo> it=null;
        ScannerInfo targetInfo = null;
        for (it = deviceList.iterator(); it.hasNext();) {
            targetInfo = it.next();
            if(targetInfo.isDefaultScanner())
                return targetInfo;
        }

        return  null;
    }

    /**
     * Chooses the device to open: the 2D imager if present, else the default device, else null. A
     * null list also gives null.
     */
    private ScannerInfo getCurrentScannerInfo(List<ScannerInfo> deviceList){
        if(deviceList == null)
            return null;

        ScannerInfo ti = get2dImageScannerInfo(deviceList);
        if(ti != null)
            return ti;
        else
            return getDefaultScannerInfo(deviceList);
    }


    /**
     * A scanner is opened and configured only if none is held; with one already set, this only
     * logs the device list. Enable and config failures are printed and leave scanner assigned, so
     * startScan's isEnabled check guards the read.
     */
    private void initScanner() {
        LOGH.debugScanner(TAG,"List devices: ");
        for (ScannerInfo device : deviceList) {
            LOGH.debugScanner(TAG, "Scanner: \"" + device.getFriendlyName() + "\" (" + device.isDefaultScanner() + ")");
        }

        if (scanner == null) {

            // Prefer the 2D imager, fall back to the default scanner
            ScannerInfo targetInfo = getCurrentScannerInfo(deviceList);

            if (targetInfo != null) {
                // A non-null target comes only from a deviceList that onOpened filled after
                // setting barcodeManager, because createScan empties the list first.
                scanner = barcodeManager.getDevice(targetInfo);
                LOGH.debugScanner(TAG,"Current: \"" + scanner.getScannerInfo().getFriendlyName() + " (" + scanner.getScannerInfo().isDefaultScanner() + ")\"");
            }
            else{
                LOGH.debugScanner(TAG,"Current: \"NONE\"");
            }

            if (scanner != null) {
                // Both listeners are attached and the trigger type is set before enable, and so
                // before startScan issues the first read.
                scanner.addDataListener(this);
                scanner.addStatusListener(this);
                scanner.triggerType = Scanner.TriggerType.HARD;

                try {
                    scanner.enable();
                    if (scanner != null && scanner.isEnabled()) {
                        try {
                            // The config is read, changed and written back whole. Picklist and
                            // Code 128 decoding are switched on, and every other setting keeps its
                            // current value.
                            ScannerConfig config = scanner.getConfig();

                            // Set Picklist
                            config.readerParams.readerSpecific.imagerSpecific.pickList = ScannerConfig.PickList.ENABLED;

                            config.decoderParams.code128.enabled = true;

                            scanner.setConfig(config);


                        } catch (ScannerException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (ScannerException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * The pending read is cancelled before disable, and the data and status listeners are removed
     * before release. scanner is nulled even when these calls fail.
     */
    private void deInitScanner() {
        if (scanner != null) {
            try {
                scanner.cancelRead();
                scanner.disable();
            } catch (ScannerException e) {
                e.printStackTrace();
            }
            scanner.removeDataListener(this);
            scanner.removeStatusListener(this);

            try {
                scanner.release();
            } catch (ScannerException e) {
                e.printStackTrace();
            }
            scanner = null;
        }
    }

    private void enumerateScannerDevices() {

        // If barcodeManager is null, deviceList keeps its previous contents; startScan runs either
        // way.
        if (barcodeManager != null) {

            deviceList = barcodeManager.getSupportedDevicesInfo();
        }

        startScan();
    }

    /**
     * read() arms a single read, and onStatus arms the later ones. The read is skipped when no
     * scanner was opened or enabling failed.
     */
    private void startScan() {
        LOGH.i(LOG_TAG, "startScan()");
        if (scanner == null) {
            initScanner();
        }

        if (scanner != null) {
            try {
                if (scanner.isEnabled()) {
                    scanner.read();
                }
            } catch (ScannerException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Afterwards scanner and barcodeManager are both null, so a later createScan starts a fresh
     * EMDK session. deviceList is left as it is; createScan resets it.
     */
    public void destroyScan() {
        LOGH.i(LOG_TAG, "destroyScan()");
        deInitScanner();
        if (barcodeManager != null) {
            barcodeManager = null;
        }

        if (emdkManager != null) {
            // Clean up the objects created by EMDK manager
            emdkManager.release();
            emdkManager = null;
        }
    }
}
