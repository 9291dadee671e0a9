/*
 * Robolectric tests of the Assets screen against the FlowServerRule server, driving the app as a
 * user would through AppDriver and ScreenSteps. Each test starts from openAssets, which logs in,
 * opens Assets from the drawer and confirms its scan dialog. One test picks a type, searches,
 * opens a row's detail, then opens a second detail by a keyboard-wedge scan. The other checks that
 * rejected codes only raise toasts, and that an unknown code opens a detail screen showing its
 * failure.
 */
package com.syrimex.flow;

import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.flow.assets.detaill.AssetDetailActivity;
import com.syrimex.flow.home.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputDevice;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Assets (issue 6 job 1): type spinner, filtered search, wedge scan, detail. */
@RunWith(RobolectricTestRunner.class)
public class AssetsJobTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own rule
     * instance.
     */
    @Rule
    public FlowServerRule server = new FlowServerRule();

    @Test
    public void searchByTypeAndOpenRowAndScannedAsset() {
        MainActivity main = openAssets();
        Spinner types = main.findViewById(R.id.spinnerAssetType);
        // Runs the main looper until the spinner has an adapter; before that, getAdapter() returns
        // null and getItem would throw.
        AppDriver.waitUntil("asset types", () -> types.getAdapter() != null);
        assertEquals("Mag rack", types.getAdapter().getItem(1).toString());
        // The idle() that follows runs whatever the selection posted to the main looper before
        // Search is pressed.
        types.setSelection(1);
        AppDriver.idle();
        main.findViewById(R.id.buttonStartSearch).performClick();
        RecyclerView list = ScreenSteps.waitForRows(main, 2);
        // Id 0 makes texts collect every visible TextView in the window, so the count message is
        // found wherever it sits.
        assertTrue(AppDriver.texts(main, 0).contains("2 items found"));

        // Row 1 is the second result, whose detail must show asset MR0002.
        ScreenSteps.row(list, 1).performClick();
        AssetDetailActivity detail = AppDriver.startNext(main, AssetDetailActivity.class);
        // The detail fills in after a server reply, so the asset number is polled before the other
        // fields are read.
        AppDriver.waitUntil("asset detail", () -> text(detail, R.id.textViewAssetNumber).equals("MR0002"));
        assertEquals("G7002", text(detail, R.id.textViewTagIdNumber));
        assertEquals("Mag rack", text(detail, R.id.textViewAssetType));
        assertEquals("Usable", text(detail, R.id.textViewCondition));

        // The scanned ATC0002 opens asset TC0002, so the leading A is not part of the asset
        // number.
        wedgeScan(main, "ATC0002");
        AssetDetailActivity scanned = AppDriver.startNext(main, AssetDetailActivity.class);
        AppDriver.waitUntil("scanned asset detail", () -> text(scanned, R.id.textViewAssetNumber).equals("TC0002"));
        assertEquals("G7004", text(scanned, R.id.textViewTagIdNumber));
        assertEquals("Not usable", text(scanned, R.id.textViewCondition));
    }

    @Test
    public void scanRulesAndUnknownAsset() {
        MainActivity main = openAssets();
        // RMR0001 is refused as invalid, while the lone A passes that check but names no asset.
        wedgeScan(main, "RMR0001");
        assertEquals("Invalid asset code, please try again", ScreenSteps.toast());
        wedgeScan(main, "A");
        assertEquals("Asset does not exist", ScreenSteps.toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // AXX9 passes the code check, so a detail screen opens; the server then has no such asset,
        // and the failure shows as a toast and the empty view.
        wedgeScan(main, "AXX9");
        AssetDetailActivity unknown = AppDriver.startNext(main, AssetDetailActivity.class);
        AppDriver.waitUntil("the failure", () -> "There was a problem getting the asset detail".equals(ScreenSteps.toast()));
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.ll_empty_view).getVisibility());
    }

    /** Logs in, opens Assets from the drawer, presses OK on its scan dialog and waits for every asset. */
    private static MainActivity openAssets() {
        MainActivity main = AppDriver.login("jsmith", "pass1234");
        ScreenSteps.openDrawerItem(main, R.id.nav_assets);
        assertEquals("Scan an asset code or use the search", ScreenSteps.dialogText());
        RecyclerView list = ScreenSteps.waitForRows(main, 5);
        // The dialog's OK loads the items again: the list is emptied until the reply is in.
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // This is checked right after the click, without idling, so the emptied list is seen
        // before the reload reply is handled.
        assertEquals(0, list.getAdapter().getItemCount());
        ScreenSteps.waitForRows(main, 5);
        return main;
    }

    /** An external keyboard scanner types the code into the hidden field and ends it with Enter. */
    private static void wedgeScan(MainActivity main, String code) {
        View field = main.findViewById(R.id.etHideEntryTextForScan);
        // Each key event is tagged with this named device, so it arrives as if typed by an
        // external scanner and not by the virtual keyboard.
        InputDevice scanner = ShadowInputDevice.makeInputDeviceNamed("Barcode scanner");
        // The virtual keymap turns each character, including the trailing newline as Enter, into
        // key down and up events; capital letters also yield Shift events.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents((code + "\n").toCharArray())) {
            shadowOf(key).setDevice(scanner);
            field.dispatchKeyEvent(key);
        }
        // Runs what the keys posted to the main looper before the caller checks toasts or started
        // activities.
        AppDriver.idle();
    }

    /**
     * Throws if the id is absent or is not a TextView; waitUntil counts that as not ready yet.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
