/*
 * Test screen for scanner input: onResume registers a broadcast receiver and starts
 * ScannerService, and each barcode broadcast goes through onTextScanned, which compares the scan
 * with a typed value and writes both strings and the result to tvResult. With the smart-validation
 * box checked, every comma-separated entry of the removal field is stripped from both strings
 * before they are compared. The receiver and the service are tied together by isStartedService, so
 * onDestroy undoes only what onResume finished setting up.
 */
package com.syrimex.flow.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syrimex.flow.R;
import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.model.Delivery;
import com.syrimex.flow.model.ScanSequence;
import com.syrimex.flow.services.ScannerService;

import java.util.Arrays;

public class TestScanActivity extends AppCompatActivity {
    public final static String TAG = TestScanActivity.class.getSimpleName();

    /**
     * Starts this screen from any Context; no extras are passed.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, TestScanActivity.class));
    }

    private TextView tvResult;
    private TextView tvTextScanned;
    private EditText etCharactersToRemove;
    private EditText etValueToCompare;
    private EditText etPrefix;
    private CheckBox cbSmartValidation;
    /**
     * True once the receiver is registered and startService has returned. It stops a second
     * registration on later resumes and tells onDestroy there is something to undo.
     */
    private boolean isStartedService = false;
    /**
     * Kept so that stopService in onDestroy targets the same service component that was started.
     */
    private Intent intentService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_scan);

        tvTextScanned = findViewById(R.id.tvTextScanned);
        etCharactersToRemove = findViewById(R.id.etCharactersToRemove);
        etValueToCompare = findViewById(R.id.etValueToCompare);
        etPrefix = findViewById(R.id.etPrefix);
        cbSmartValidation = findViewById(R.id.cbSmartValidation);
        tvResult = findViewById(R.id.tvResult);

        etCharactersToRemove.setText("#, ,-");
        Delivery delivery = new Delivery();
        delivery.setScanProcessType("smart");
        delivery.setScanSequence(new ScanSequence(true,
                "#,_,-, "));
        delivery.getScanSequence().setLocation("LC9325025");
        delivery.getScanSequence().setLocationPrefix("LC");
        delivery.getScanSequence().setPart("PAH32 - 8C617 - AE");
        delivery.getScanSequence().setPartPrefix("P");
        delivery.getScanSequence().setLabelSerialNumber("S,00,XX");
        delivery.getScanSequence().setLabelSerialNumberPrefix("S,00,XX");
        // The removal field now shows the list taken from the sequence object, replacing the text
        // set above. The user may edit it before scanning, since onTextScanned reads it on each
        // scan.
        etCharactersToRemove.setText(delivery.getScanSequence().getCharactersRemove());
    }

    private void onTextScanned(String textScanned) {
        tvResult.setText("");
        tvTextScanned.setText(textScanned);

        // Both fields are read at each scan, so edits take effect on the next barcode without a
        // restart.
        String charactersToRemove = etCharactersToRemove.getText().toString();
        String valueToCompare = etValueToCompare.getText().toString();

        tvResult.append("\nValue original  : " + textScanned);
        tvResult.append("\nValue to compare: " + valueToCompare);
        if (cbSmartValidation.isChecked()) {
            tvResult.append("\n **After delete characters");
            // Example: the field "#, ,-" splits into "#", " " and "-", so "PAH32 - 8C617" becomes
            // "PAH328C617". An empty field gives one empty entry, which leaves the text as it is.
            textScanned = removeChars(textScanned, charactersToRemove.split(","));
            valueToCompare = removeChars(valueToCompare, charactersToRemove.split(","));
            tvResult.append("\nValue original  : " + textScanned);
            tvResult.append("\nValue to compare: " + valueToCompare);
            tvResult.append("\nIsSmart: " + true);
            tvResult.append("\nCharacters to Remove: " + Arrays.toString(charactersToRemove.split(",")));
        } else {
            tvResult.append("\nIsSmart: " + false);
        }
        // The comparison is exact and case-sensitive; with the box unchecked, the raw strings are
        // compared.
        tvResult.append("\n\nValidation: " + textScanned.equals(valueToCompare));
    }

    /**
     * Each entry is removed literally, in array order, so entries such as "." or "*" remove
     * themselves, as ValidatorScan does.
     */
    private String removeChars(String line, String[] charactersNoValid) {
        // Entries may be longer than one character and remove whole substrings. An earlier removal
        // can create or break a later match: the entries "-" then "ab" turn "a-b" into "".
        for (String chars : charactersNoValid) {
            line = line.replace(chars, "");
        }
        return line;
    }

    private BroadcastReceiver scannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts that carry a "barcode" extra are handled; others are ignored. A
            // receiver registered with registerReceiver runs on the main thread, so it can update
            // the views directly.
            if (intent.hasExtra("barcode")) {
                String text = intent.getStringExtra("barcode");
                LOGH.d(TAG, "Broadcast data scanned: " + text);
                onTextScanned(text);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (!isStartedService) {
            LOGH.d(TAG, "Register scanner receiver");
            // Registered here rather than in onCreate and left registered through pauses; it is
            // removed only in onDestroy.
            registerReceiver(scannerReceiver, new IntentFilter("com.syrimex.flow.ACTION_SCANNER"));
            //Starting Service for Scanner
            LOGH.d(TAG, "Start Scanner Service");
            try {
                intentService = new Intent(this, ScannerService.class);
                intentService.putExtra("cycle", 1);
                startService(intentService);
                isStartedService = true;
            } catch (Exception e) {
                // If startService throws, the flag stays false, so the next onResume tries again.
                isStartedService = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isStartedService) {
            LOGH.d(TAG, "Unregister scanner receiver");
            unregisterReceiver(scannerReceiver);
            if (intentService != null) {
                LOGH.d(TAG, "stop ScannerService");
                stopService(intentService);
            }
            isStartedService = false;
        }
    }
}
