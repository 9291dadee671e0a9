/*
 * Declares the view callbacks that receive scan results and raw scanned barcodes, and the
 * presenter entry point for validating a barcode against a ScanSequence.
 */
package com.syrimex.flow.instrumentation.scan;

import com.syrimex.flow.model.ScanSequence;

public class ScannerHHContract {

    public interface View {
        @Deprecated
        void scanValidateCorrect(String barValue, String prefix);

        @Deprecated
        void scanValidateIncorrect(String barValue, String prefix);

        void scannedData(String barValue);
    }

    public interface Presenter {

        void validateScan(String barValue, ScanSequence scanSequence);

    }
}
