/*
 * Turns a comma-separated list of scan keys into a bit mask and a ScanSequence. The constructor
 * ORs the bit of each recognised key into validatorMask, and isValid and isValidWithPrefix test
 * steps against it. getScanSequence walks the same list to fill in prefixes and expected values
 * from a Delivery. Only part number and location are filled in; the other keys are recognised but
 * set nothing.
 */
package com.syrimex.flow.instrumentation.validator;

import com.syrimex.flow.model.Delivery;
import com.syrimex.flow.model.Prefixes;
import com.syrimex.flow.model.ScanSequence;

import java.util.HashMap;

/**
 * ValidatorSequence, this is use to scan the scanning sequence
 */

@Deprecated
public class ValidatorSequence {

    /**
     * One distinct bit per key, so several keys can be combined in one int.
     */
    public static int PART_NUMBER_MASK = 1,
            SUPPLIER_CODE_MASK = 1 << 1,
            LOT_NUMBER_MASK  = 1 << 2,
            LOCATION_MASK = 1 << 3,
            QTY_MASK = 1 << 4,
            LABEL_SERIAL_NUMBER_MASK = 1 << 5;

    public static String PART_NUMBER_KEY = "Part_#",
            SUPPLIER_CODE_KEY = "_Supplier_Code",
            LOT_NUMBER_KEY = "_Lot_#",
            LOCATION_KEY = "Location",
            QTY_KEY = "_Qty",
            LABEL_SERIAL_NUMBER_KEY = "_Label_Serial_#";

    /**
     * Maps each key string to its mask bit; keys are matched exactly, case and spaces included.
     */
    public static HashMap<String, Integer> KEYS = new HashMap<String, Integer>() {
       {
           put(PART_NUMBER_KEY, PART_NUMBER_MASK);
           put(SUPPLIER_CODE_KEY, SUPPLIER_CODE_MASK);
           put(LOT_NUMBER_KEY, LOT_NUMBER_MASK);
           put(LOCATION_KEY, LOCATION_MASK);
           put(QTY_KEY, QTY_MASK);
           put(LABEL_SERIAL_NUMBER_KEY, LABEL_SERIAL_NUMBER_MASK);
       }
    };

    private String validatorSequence = "";
    private int validatorMask = 0;

    public ValidatorSequence(String validatorSequence) {
        this.validatorSequence = validatorSequence;

        // Example: "Part_#,Location" gives 1 | 8 = 9, while "Part_#, Location" gives only 1,
        // because " Location" with its leading space is no key.
        String[] sequence = validatorSequence.split(",");

        for(String key: sequence) {
            /** set the mask bit of each known key */
            if (KEYS.containsKey(key)) {
               validatorMask = validatorMask | KEYS.get(key);
            }
        }
    }

    public static HashMap<String, Integer> getKEYS() {
        return KEYS;
    }

    public int getValidatorMask() {
        return validatorMask;
    }


    /**
     * True when any bit of mask is also in validatorMask, so a combined mask passes if just one of
     * its keys was listed.
     */
    public boolean isValid(int mask) {
        return (mask & validatorMask) != 0;
    }


    /**
     * Also requires value to start with keyPrefixes; an empty keyPrefixes always passes that part.
     */
    public boolean isValidWithPrefix(int mask, String value, String keyPrefixes) {
        return isValid(mask) && value.startsWith(keyPrefixes);
    }

    public ScanSequence getScanSequence(Delivery delivery, Prefixes prefixes, boolean isSmartScan, String charactersToRemove, boolean receiving) {

        ScanSequence scanSequence = new ScanSequence(isSmartScan, charactersToRemove);

        String[] keys = validatorSequence.split(",");
        for(String seq: keys) {
            if (seq.equals(ValidatorSequence.PART_NUMBER_KEY)) {
                scanSequence.setPartPrefix(prefixes.getPartPrefix());

                // Smart scans expect the delivery's smart part number, others the plain part
                // number.
                if (isSmartScan) {
                    scanSequence.setPart(delivery.getSmartPartNumber());
                } else {
                    scanSequence.setPart(delivery.getPartNumber());
                }
            } else if (seq.equals(ValidatorSequence.LOCATION_KEY)) {
                scanSequence.setLocationPrefix(prefixes.getLocationPrefix());
                // Receiving checks against the from-location, any other flow against the
                // to-location.
                if (receiving)
                    scanSequence.setLocation(delivery.getFromLocationId());
                else
                    scanSequence.setLocation(delivery.getToLocationId());
            } else if (seq.equals(ValidatorSequence.QTY_KEY)) {
                /** Currently is not being use */
            } else if (seq.equals(ValidatorSequence.SUPPLIER_CODE_KEY)) {
                /** Currently is not being use */
            } else if (seq.equals(ValidatorSequence.LOT_NUMBER_KEY)) {
                /** Currently is not being use */
            } else if (seq.equals(ValidatorSequence.LABEL_SERIAL_NUMBER_KEY)) {
                /** Currently is not being use */
            }
        }

        return scanSequence;
    }


}
