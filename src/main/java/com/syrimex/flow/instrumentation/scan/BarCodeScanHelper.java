/*
 * Checks a scanned barcode against a ScanSequence and reports the outcome to the attached view.
 * validateScan first finds which configured prefix the barcode starts with and stores it in
 * currentPrefix. It then picks the expected value tied to that prefix and has sendView run the
 * smart or exact check from ValidatorScan, while supplier codes are checked inline against a list.
 * Every path ends in exactly one call to scanValidateCorrect or scanValidateIncorrect, passing the
 * barcode with the matched prefix cut off, so viewBase must be set before validateScan runs.
 */
package com.syrimex.flow.instrumentation.scan;

import com.syrimex.flow.instrumentation.validator.ValidatorScan;
import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.model.ScanSequence;

public class BarCodeScanHelper {


    protected ScannerHHContract.View viewBase;
    /**
     * Kept from the latest validateScan call so sendView can read the smart flag and the
     * characters to remove.
     */
    private ScanSequence scanSequence;
    private int count;
    /**
     * Prefix matched in the current validation; reset to "" at the start of each call so a
     * previous scan's match does not carry over.
     */
    private String currentPrefix;


    public void validateScan(String barValue, ScanSequence scanSequence) {
        count = 0;
        currentPrefix = "";

        this.scanSequence = scanSequence;

        // Order matters: each match overwrites currentPrefix, so if several prefixes fit, the last
        // one in this list wins, e.g. the supplier prefix over the part prefix.
        matchPrefix(barValue, scanSequence.getPartPrefix());
        matchPrefix(barValue, scanSequence.getLocationPrefix());
        matchPrefix(barValue, scanSequence.getLabelSerialNumberPrefix());
        matchPrefix(barValue, scanSequence.getLotNumberPrefix());
        matchPrefix(barValue, scanSequence.getSupplierCodePrefix());

        if (scanSequence.getPartPrefix() != null && scanSequence.getPartPrefix().equals(currentPrefix)) {
            sendView(barValue, scanSequence.getPart());

        } else if (scanSequence.getLocationPrefix() != null && scanSequence.getLocationPrefix().equals(currentPrefix)) {
            sendView(barValue, scanSequence.getLocation());

        } else if (scanSequence.getLabelSerialNumberPrefix() != null && scanSequence.getLabelSerialNumberPrefix().equals(currentPrefix)) {
            sendView(barValue, scanSequence.getLabelSerialNumber());

        } else if (scanSequence.getLotNumberPrefix() != null && scanSequence.getLotNumberPrefix().equals(currentPrefix)) {
            sendView(barValue, scanSequence.getLotNumber());

        } else if (scanSequence.getSupplierCodePrefix() != null && scanSequence.getSupplierCodePrefix().equals(currentPrefix)) {
            // Supplier codes are compared with the whole barcode, prefix included, and a null or
            // empty list leaves valid false.
            boolean valid = false;

            if (scanSequence.getSupplierCode() != null && scanSequence.getSupplierCode().length > 0)
                for (String supplierCode : scanSequence.getSupplierCode())
                    if (supplierCode.equals(barValue)) {
                        valid = true;
                        break;
                    }

            if (valid) {
                viewBase.scanValidateCorrect(barValue.substring(currentPrefix.length()), currentPrefix);
            } else {
                viewBase.scanValidateIncorrect(barValue.substring(currentPrefix.length()), currentPrefix);
            }

        } else {
            // With no prefix matched, currentPrefix is "" and the full barcode is passed on
            // unchanged.
            viewBase.scanValidateIncorrect(barValue.substring(currentPrefix.length()), currentPrefix);
        }
    }

    /**
     * Leaves currentPrefix untouched when the prefix is null, empty or not at the start of
     * barValue.
     */
    private void matchPrefix(String barValue, String scannerPrefix) {

        if (scannerPrefix != null && !scannerPrefix.isEmpty())
            if (barValue.startsWith(scannerPrefix)) {
                currentPrefix = scannerPrefix;
            }
    }

    private void sendView(String barValue, String expectedValue) {
        LOGH.d("BarCodeScanHelper: ", "sendView: " + currentPrefix + " , " + barValue + " , " + expectedValue);

        boolean valid;
        if (scanSequence.isSmart()) {
            valid = ValidatorScan.smartValidation(currentPrefix, barValue, expectedValue, scanSequence.getCharactersRemove());
        } else {
            valid = ValidatorScan.exactValidation(currentPrefix, barValue, expectedValue);
        }

        if (valid) {
            viewBase.scanValidateCorrect(barValue.substring(currentPrefix.length()), currentPrefix);
        } else {
            viewBase.scanValidateIncorrect(barValue.substring(currentPrefix.length()), currentPrefix);
        }
    }

}
