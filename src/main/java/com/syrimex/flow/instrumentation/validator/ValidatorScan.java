/*
 * Static checks that a barcode is a given prefix followed by an expected value, either exactly or
 * after removing listed characters.
 */
package com.syrimex.flow.instrumentation.validator;

public class ValidatorScan {

    private static final String LOG_TAG = ValidatorScan.class.getName();

    /**
     * Example: prefix "P", barcode "P12-34", expected "1234", charactersRemove "-": "12-34" fails
     * the first comparison, removing "-" gives "1234", so the result is true.
     */
    public static boolean smartValidation(String prefix, String barCodeValue, String expectedValue, String charactersRemove) {
        if (prefix == null || prefix.isEmpty() || expectedValue == null || expectedValue.isEmpty()) {
            return false;
        }
        // Comma-separated tokens; each may be several characters long and is removed as a whole.
        String[] splitValue = charactersRemove.split(",");

        if (!barCodeValue.startsWith(prefix)) return false;

        String value = barCodeValue.substring(prefix.length());

        if (value.equals(expectedValue)) {
            return true;
        }

        for (String charRemove : splitValue) {
            // Literal replace, so characters such as "." or "-" (and letters) match as themselves.
            value = value.replace(charRemove, "");
         }

        if (value.equals(expectedValue)) {
            return true;
        }

        return false;

    }


    /**
     * True only when barCodeValue equals prefix plus expectedValue; a null or empty prefix or
     * expected value always gives false.
     */
    public static boolean exactValidation(String prefix, String barCodeValue, String expectedValue) {
        if (prefix == null || prefix.isEmpty() )
            return false;

        if (!barCodeValue.startsWith(prefix))
            return false;

        if (expectedValue == null || expectedValue.isEmpty())
            return false;

        String value = barCodeValue.substring(prefix.length());

        if (value.equals(expectedValue)) {
            return true;
        }
        return false;
    }
}
