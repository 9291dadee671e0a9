// Stand-in for Zebra's EMDK (a device library that can't be had here): one scanner device. There
// is no trigger here, so barcodes come in through the static Scanner.scan(String): every scanner
// that is enabled and has a read() pending takes the code, hands it to its DataListeners as a
// SUCCESS ScanDataCollection and then tells its StatusListeners that it is idle again (one read()
// takes one barcode, as on the device). Delivery runs on the main looper.
package com.symbol.emdk.barcode;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Scanner {

    public interface DataListener {
        void onData(ScanDataCollection scanDataCollection);
    }

    public interface StatusListener {
        void onStatus(StatusData statusData);
    }

    public enum TriggerType {
        HARD
    }

    /** Every scanner opened and not yet released. */
    private static final List<Scanner> OPEN = new ArrayList<>();

    public TriggerType triggerType = TriggerType.HARD;

    private final ScannerInfo scannerInfo;
    private final List<DataListener> dataListeners = new CopyOnWriteArrayList<>();
    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private ScannerConfig config = new ScannerConfig();
    private boolean enabled = false;
    private boolean reading = false;
    private boolean released = false;

    Scanner(ScannerInfo scannerInfo) {
        this.scannerInfo = scannerInfo;
        synchronized (OPEN) {
            OPEN.add(this);
        }
    }

    /**
     * Hands a barcode to the scanners, as if it had been aimed at and read. Returns true when at
     * least one scanner was enabled with a read pending and so takes it; false when it is dropped.
     * Called on the main thread it delivers before returning; from another thread it posts the
     * delivery to the main looper.
     */
    public static boolean scan(final String code) {
        final List<Scanner> takers = new ArrayList<>();
        synchronized (OPEN) {
            for (Scanner scanner : OPEN) {
                if (scanner.takeRead()) {
                    takers.add(scanner);
                }
            }
        }
        if (takers.isEmpty()) {
            return false;
        }
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                for (Scanner scanner : takers) {
                    scanner.deliver(code);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            new Handler(Looper.getMainLooper()).post(delivery);
        }
        return true;
    }

    private synchronized boolean takeRead() {
        if (enabled && reading && !released) {
            reading = false;
            return true;
        }
        return false;
    }

    private void deliver(String code) {
        synchronized (this) {
            if (released) {
                return;
            }
        }
        ArrayList<ScanDataCollection.ScanData> data = new ArrayList<>();
        data.add(new ScanDataCollection.ScanData(code));
        ScanDataCollection collection = new ScanDataCollection(ScannerResults.SUCCESS, data);
        for (DataListener listener : dataListeners) {
            listener.onData(collection);
        }
        // The read is over: the scanner reports that it is idle, unless it was shut meanwhile.
        synchronized (this) {
            if (released || !enabled) {
                return;
            }
        }
        StatusData idle = new StatusData();
        for (StatusListener listener : statusListeners) {
            listener.onStatus(idle);
        }
    }

    public void addDataListener(DataListener listener) {
        dataListeners.add(listener);
    }

    public void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public void removeDataListener(DataListener listener) {
        dataListeners.remove(listener);
    }

    public void removeStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    public synchronized void enable() throws ScannerException {
        if (released) {
            throw new ScannerException("Scanner has been released");
        }
        enabled = true;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized ScannerConfig getConfig() throws ScannerException {
        if (!enabled) {
            throw new ScannerException("Scanner is not enabled");
        }
        return config;
    }

    public synchronized void setConfig(ScannerConfig config) throws ScannerException {
        if (!enabled) {
            throw new ScannerException("Scanner is not enabled");
        }
        this.config = config;
    }

    /** Waits for one barcode (see scan). A read already pending stays as it is. */
    public synchronized void read() throws ScannerException {
        if (!enabled) {
            throw new ScannerException("Scanner is not enabled");
        }
        reading = true;
    }

    public synchronized void cancelRead() throws ScannerException {
        if (released) {
            throw new ScannerException("Scanner has been released");
        }
        reading = false;
    }

    public synchronized void disable() throws ScannerException {
        if (released) {
            throw new ScannerException("Scanner has been released");
        }
        enabled = false;
        reading = false;
    }

    public void release() throws ScannerException {
        synchronized (this) {
            if (released) {
                throw new ScannerException("Scanner has been released");
            }
            released = true;
            enabled = false;
            reading = false;
        }
        dataListeners.clear();
        statusListeners.clear();
        synchronized (OPEN) {
            OPEN.remove(this);
        }
    }

    public ScannerInfo getScannerInfo() {
        return scannerInfo;
    }
}
