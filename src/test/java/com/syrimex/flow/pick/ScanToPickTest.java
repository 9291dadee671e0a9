package com.syrimex.flow.pick;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.syrimex.flow.AppDriver;
import com.syrimex.flow.FlowServerRule;
import com.syrimex.flow.R;
import com.syrimex.flow.delivery.MaterialDeliveryFragment;
import com.syrimex.flow.home.MainActivity;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.scan.ScanToPickFragment;
import com.syrimex.flow.ui.custom.BottomView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Scan to pick from the drawer against the stand-in server; codes arrive as the scanner's receiver hands them on
 * (see scan; the keyboard-wedge field needs a key event's input device, which Robolectric has not).
 * R1001/R1002 are part routes 1001 (BR-1020-A) and 1002 (HX-2040-B) on jsmith's routes; G9002 is 1002's tag.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanToPickTest {

    @Rule
    public FlowServerRule server = new FlowServerRule();

    /** Job 4 (HH): scanned part route and tag add rows on top, a cancelled row goes for good, Begin goes to delivery. */
    @Test
    public void scannedCodesAddRowsACancelledRowGoesAndBeginMovesOnToDelivery() {
        MainActivity main = AppDriver.login("jsmith", "pass1234");
        open(main);
        scanAndWait(main, "R1001", "BR-1020-A");
        scanAndWait(main, "G9002", "HX-2040-B", "BR-1020-A");
        cancel(main, "HX-2040-B", "BR-1020-A");
        press(main);
        PickTest.waitUntil("material delivery", () -> main.getCurrentFragment() instanceof MaterialDeliveryFragment);

        open(main);
        PickTest.waitUntil("the list", () -> rows(main).equals(Arrays.asList("BR-1020-A")));
        assertEquals("Tugger North, Tugger South", PickTest.text(main, R.id.textViewRoute));
    }

    /** Without HH: the verifying dialog, an unknown code's alert and the duplicate check after a cancel. */
    @Test
    public void verifyingStaysUntilTheReplyUnknownCodesAlertAndDuplicatesAreFoundAfterACancel() {
        MainActivity main = AppDriver.login("jsmith", "pass1234");
        PreferencesHelper.putBoolean("handHeld", false, main);
        open(main);
        scan(main, "R1001");
        Dialog verifying = ShadowDialog.getLatestDialog();
        assertTrue(verifying.isShowing());
        assertEquals(main.getString(R.string.verifying_code), ((MaterialDialog) verifying).getTitleView().getText().toString());
        PickTest.waitUntil("the row", () -> rows(main).equals(Arrays.asList("BR-1020-A")));
        assertFalse(verifying.isShowing());

        scan(main, "R9999");
        PickTest.waitUntil("the alert", () -> ShadowDialog.getLatestDialog().isShowing() && "Code R9999 is not a known part route"
                .equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        scanAndWait(main, "R1002", "HX-2040-B", "BR-1020-A");
        cancel(main, "HX-2040-B", "BR-1020-A");
        scanAndWait(main, "R1001", "BR-1020-A", "BR-1020-A");
        press(main);
        MaterialDialog duplicates = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(duplicates.isShowing());
        assertEquals(main.getString(R.string.there_are_duplicated_parts_in_your_pick_list_do_you_want_to_continue),
                duplicates.getContentView().getText().toString());
    }

    private static void open(MainActivity main) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_scan_to_pick));
        PickTest.waitUntil("scan to pick", () -> main.getCurrentFragment() instanceof ScanToPickFragment
                && !PickTest.text(main, R.id.textViewRoute).isEmpty());
    }

    /**
     * A scanned code as the hand-held scanner's receiver (ScannerHH) hands it on: the broadcast ScannerService sends
     * reaches the HH presenter's receiver; without HH no receiver is registered and the screen's scannedData is called
     * as that receiver would.
     */
    private static void scan(MainActivity main, String code) {
        if (PreferencesHelper.getBoolean("handHeld", main)) {
            main.sendBroadcast(new Intent("com.syrimex.flow.ACTION_SCANNER").setPackage(main.getPackageName()).putExtra("barcode", code));
            AppDriver.idle();
        } else {
            ((ScanToPickFragment) main.getCurrentFragment()).scannedData(code);
        }
    }

    private static void scanAndWait(MainActivity main, String code, String... rows) {
        scan(main, code);
        PickTest.waitUntil(code, () -> rows(main).equals(Arrays.asList(rows)));
    }

    private static void cancel(MainActivity main, String part, String... remaining) {
        PickTest.row(main, part).findViewById(R.id.imageViewScanPickCancel).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.scripting_scan_pick_cancel_message), confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        PickTest.waitUntil("the cancel", () -> rows(main).equals(Arrays.asList(remaining)));
    }

    private static void press(MainActivity main) {
        ((BottomView) main.findViewById(R.id.bottomViewMaterialPick)).getBottomViewWithAction(1).performClick();
        AppDriver.idle();
    }

    private static List<String> rows(Activity activity) {
        return PickTest.parts(activity);
    }
}
