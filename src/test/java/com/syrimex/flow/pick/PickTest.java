/*
 * Drives the material pick screens for two users with different permissions. Each test logs in,
 * opens the pick list from the drawer, and presses bottom bar actions by their numeric codes.
 * Scans are typed into the hidden scan field and followed by looper time, so the app's delay can
 * pass. Results that PickRequestPartActivity and AssetActivity set are fed back by hand through
 * receiveResult, because Robolectric does not deliver them between built activities. The row, text
 * and wait helpers walk the view tree and poll, so checks follow what is shown after the server
 * replies arrive.
 */
package com.syrimex.flow.pick;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.syrimex.flow.AppDriver;
import com.syrimex.flow.FlowServerRule;
import com.syrimex.flow.R;
import com.syrimex.flow.delivery.MaterialDeliveryFragment;
import com.syrimex.flow.home.MainActivity;
import com.syrimex.flow.instrumentation.AssetHelper;
import com.syrimex.flow.instrumentation.CheckedListHelper;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.pick.part.Asset.AssetActivity;
import com.syrimex.flow.pick.part.PickRequestPartActivity;
import com.syrimex.flow.ui.custom.BottomView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Material pick list, pick one by one and mag racks from the drawer against the stand-in server. Scans are typed
 * into each screen's hidden scan field (the keyboard-wedge path). jsmith picks routes 1-2 in smart mode; mlopez
 * (route 3, request 5 "GS-5150") may quick-pick and scan mag racks.
 */
@RunWith(RobolectricTestRunner.class)
public class PickTest {

    /**
     * Each test gets a fresh FlowServerRule, so picks made by one test do not change the data seen
     * by the next.
     */
    @Rule
    public FlowServerRule server = new FlowServerRule();

    /**
     * The getInstance() singletons keep their state across tests in the same JVM; freeing them
     * means no selections or racks from an earlier test remain.
     */
    @Before
    public void forgetEarlierSelectionsAndRacks() {
        CheckedListHelper.getInstance().freeMemory();
        AssetHelper.getInstance().freeMemory();
    }

    /** Job 1 (without HH): the only pickable row is selected, button 0 picks it (pickElements), delivery follows. */
    @Test
    public void pickListPicksTheSelectedRowAndMovesItOnToDelivery() {
        MainActivity main = openPickList("mlopez", "pass5678", false);
        // The list holds only this request, and it starts selected.
        assertEquals(Arrays.asList("GS-5150"), parts(main));
        assertTrue(((CheckBox) row(main, "GS-5150").findViewById(R.id.checkboxPartRoute)).isChecked());
        // Action 0 on the list's bottom bar picks the selected rows without opening the pick
        // screen; the home then moves to material delivery.
        press(main, R.id.bottomViewMaterialPick, 0);
        waitUntil("material delivery", () -> main.getCurrentFragment() instanceof MaterialDeliveryFragment);

        showPickList(main);
        TextView number = row(main, "GS-5150").findViewById(R.id.pickDeliveryNumber);
        // After the pick, the row shows a delivery number made only of digits.
        assertTrue(number.isShown() && number.getText().toString().matches("\\d+"));
    }

    /** Job 2 (HH): rows chosen in the list, Begin pick process, every scan field in smart mode, next pick, result 3. */
    @Test
    public void pickOneByOneChecksEachScanInSmartModeAndPicksEveryDelivery() {
        MainActivity main = openPickList("jsmith", "pass1234", true);
        // The order of the list rows is part of the check.
        assertEquals(Arrays.asList("BR-1020-A", "HX-2040-B", "WS-3300", "CL-4410-C"), parts(main));
        // Tapping a row toggles its selection; these two rows are the ones the pick screen will
        // walk through.
        row(main, "HX-2040-B").performClick();
        row(main, "WS-3300").performClick();
        // Action 2 starts PickRequestPartActivity for the selected rows. Its intent is kept so the
        // result can be returned to main later.
        press(main, R.id.bottomViewMaterialPick, 2);
        PickRequestPartActivity pick = AppDriver.startNext(main, PickRequestPartActivity.class);
        Intent started = pick.getIntent();
        waitForDelivery(pick, "HX-2040-B");
        assertEquals(pick.getString(R.string.mode_smart), text(pick, R.id.tvScanValidationType));
        // The pick button stays disabled until the scans are validated.
        assertFalse(button(pick, R.id.bottomViewPickRequest, 0).isEnabled());

        // smart mode drops the separators "-" from both sides; each field is matched by its own prefix
        for (String code : new String[]{"PHX2040B", "Q200", "1TLOT2040", "5J8801", "SSN20401"}) {
            scan(pick, code);
        }
        // Each prefix is stripped and maps to its field: P to part number, Q to quantity, 1T (the
        // stored lot prefix) to lot, 5J to LPN, S to serial. For example, PHX2040B fills the part
        // field with HX2040B, which smart mode accepts against HX-2040-B.
        assertScanned(pick, R.id.textViewPartNumberScaned, "HX2040B", R.drawable.ic_verify_ok);
        assertScanned(pick, R.id.textViewQuantityScanned, "200", R.drawable.ic_verify_ok);
        assertScanned(pick, R.id.textViewLotScanned, "LOT2040", R.drawable.ic_verify_ok);
        assertScanned(pick, R.id.textViewLpnNumberScaned, "8801", R.drawable.ic_verify_ok);
        assertScanned(pick, R.id.textViewLabelSerialScaned, "SN20401", R.drawable.ic_verify_ok);
        assertEquals(pick.getString(R.string.please_scan), text(pick, R.id.textView_scan));
        // The location scan (prefix L) comes last and turns the scan status to validated.
        scan(pick, "LWA02");
        assertEquals(pick.getString(R.string.validated), text(pick, R.id.textView_scan));

        pickAndGoOn(pick);
        waitForDelivery(pick, "WS-3300");
        // the previous delivery's scanned values are gone
        for (int id : new int[]{R.id.textViewPartNumberScaned, R.id.textViewQuantityScanned, R.id.textViewLotScanned,
                R.id.textViewLpnNumberScaned, R.id.textViewLabelSerialScaned}) {
            // A mark of 0 means the field has no end icon.
            assertScanned(pick, id, "", 0);
        }
        // For the second delivery the part and the location are scanned, and nothing else.
        scan(pick, "PWS3300");
        scan(pick, "LWB01");
        press(pick, R.id.bottomViewPickRequest, 0);
        waitUntil("the last pick", pick::isFinishing);
        // Picking the last delivery finishes the screen with result code 3.
        assertEquals(3, shadowOf(pick).getResultCode());

        // Returns the result to main by hand, as the system would when the pick screen closes.
        shadowOf(main).receiveResult(started, 3, shadowOf(pick).getResultIntent());
        waitUntil("material delivery", () -> main.getCurrentFragment() instanceof MaterialDeliveryFragment);
        showPickList(main);
        assertEquals(Arrays.asList("BR-1020-A", "HX-2040-B", "WS-3300", "CL-4410-C"), parts(main));
        assertTrue(row(main, "HX-2040-B").findViewById(R.id.pickDeliveryNumber).isShown());
        assertTrue(row(main, "WS-3300").findViewById(R.id.pickDeliveryNumber).isShown());
    }

    /** Exact mode (without HH): separators count, each field against its own value; Cancel is result 2. */
    @Test
    public void exactModeAcceptsOnlyTheWholeCodeAndCancelReturnsToTheList() {
        MainActivity main = AppDriver.login("jsmith", "pass1234");
        PreferencesHelper.putBoolean("handHeld", false, main);
        // Switches this user to exact mode, in which separators are compared as well.
        PreferencesHelper.putString("scanProcessType", "exact", main);
        showPickList(main);
        row(main, "HX-2040-B").performClick();
        press(main, R.id.bottomViewMaterialPick, 2);
        PickRequestPartActivity pick = AppDriver.startNext(main, PickRequestPartActivity.class);
        Intent started = pick.getIntent();
        waitForDelivery(pick, "HX-2040-B");
        assertEquals(pick.getString(R.string.mode_exact), text(pick, R.id.tvScanValidationType));
        // In exact mode the scan status first shows the contact-administrator text.
        assertEquals(pick.getString(R.string.please_contact_your_administrator), text(pick, R.id.textView_scan));

        // Each row gives the scan, the value the field must show and the expected icon. For
        // example, PHX2040B leaves HX2040B, which fails against HX-2040-B, while PHX-2040-B
        // matches; Q20 fails against 200, while Q200 passes.
        String[][] scans = {
                {"PHX2040B", "HX2040B", "failed"}, {"PHX-2040-B", "HX-2040-B", "ok"},
                {"Q20", "20", "failed"}, {"Q200", "200", "ok"},
                {"1TLOT2040", "LOT2040", "failed"}, {"1TLOT-2040", "LOT-2040", "ok"},
                {"5J88-01", "88-01", "ok"}, {"SSN-2040-1", "SN-2040-1", "ok"}};
        // One field id per row of scans, in the same order, so both arrays must stay the same
        // length.
        int[] fields = {R.id.textViewPartNumberScaned, R.id.textViewPartNumberScaned, R.id.textViewQuantityScanned,
                R.id.textViewQuantityScanned, R.id.textViewLotScanned, R.id.textViewLotScanned,
                R.id.textViewLpnNumberScaned, R.id.textViewLabelSerialScaned};
        for (int i = 0; i < scans.length; i++) {
            scan(pick, scans[i][0]);
            assertScanned(pick, fields[i], scans[i][1], scans[i][2].equals("ok") ? R.drawable.ic_verify_ok : R.drawable.ic_verify_failed);
        }
        // A trailing separator on the location fails exactly, and the pick stays disabled.
        scan(pick, "LWA02-");
        assertScanned(pick, R.id.textViewLocationScaned, "WA02-", R.drawable.ic_verify_failed);
        assertFalse(button(pick, R.id.bottomViewPickRequest, 0).isEnabled());
        // A code with no known prefix only updates the last-scan label and shows no dialog.
        scan(pick, "XYZ");
        assertEquals(pick.getString(R.string.last_scan__, "XYZ"), text(pick, R.id.tvLastScan));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        scan(pick, "LWA02");
        assertTrue(button(pick, R.id.bottomViewPickRequest, 0).isEnabled());

        // Action 7 ends the pick screen at once with result code 2; the list then comes back with
        // its four rows and their checkboxes.
        press(pick, R.id.bottomViewPickRequest, 7);
        assertTrue(pick.isFinishing());
        assertEquals(2, shadowOf(pick).getResultCode());
        shadowOf(main).receiveResult(started, 2, shadowOf(pick).getResultIntent());
        waitUntil("the pick list again", () -> main.getCurrentFragment() instanceof PickFragment && parts(main).size() == 4);
        assertTrue(row(main, "HX-2040-B").findViewById(R.id.checkboxPartRoute).isShown());
    }

    /** Job 3 (without HH): at the end of the pick a rack is chosen in AssetActivity and the pick goes with it. */
    @Test
    public void magRackChosenFromTheAssetListCarriesThePick() {
        MainActivity main = openPickList("mlopez", "pass5678", false);
        press(main, R.id.bottomViewMaterialPick, 2);
        PickRequestPartActivity pick = AppDriver.startNext(main, PickRequestPartActivity.class);
        Intent started = pick.getIntent();
        waitForDelivery(pick, "GS-5150");
        // For this user, the pick screen shows the mag rack section.
        assertTrue(pick.findViewById(R.id.linearLayoutMagRack).isShown());
        scan(pick, "PGS5150");
        scan(pick, "LD1");
        pickAndGoOn(pick);
        waitUntil("the pick finished dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog finished = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The finished dialog first reports the rack as not assigned.
        assertEquals(pick.getString(R.string.rack_assigned, pick.getString(R.string.not_assigned)),
                ((TextView) finished.findViewById(R.id.textViewTitleRackId)).getText().toString());
        finished.findViewById(R.id.buttonSelectMagRack).performClick();

        AssetActivity assets = AppDriver.startNext(pick, AssetActivity.class);
        // Polls until the asset rows, loaded from the server, show MR0001.
        waitUntil("the asset list", () -> AppDriver.texts(assets, 0).contains("MR0001"));
        row(assets, "MR0001").performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(assets.getString(R.string.begin_mag_rack_message, "MR0001"), confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(assets.isFinishing());
        // The chosen rack is returned to the pick screen by hand; after idling, a dialog shows
        // MR0001.
        shadowOf(pick).receiveResult(assets.getIntent(), shadowOf(assets).getResultCode(), shadowOf(assets).getResultIntent());
        AppDriver.idle();

        MaterialDialog withRack = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("MR0001", ((TextView) withRack.findViewById(R.id.textViewRackId)).getText().toString());
        // Confirming the rack sends the pick with it and closes the screen with result code 3.
        withRack.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("the rack delivery", pick::isFinishing);
        assertEquals(3, shadowOf(pick).getResultCode());
        shadowOf(main).receiveResult(started, 3, shadowOf(pick).getResultIntent());
        waitUntil("material delivery", () -> main.getCurrentFragment() instanceof MaterialDeliveryFragment);
        showPickList(main);
        // Once delivered, the rack label is hidden on the pick list again.
        assertFalse(main.findViewById(R.id.textViewMagRackAssigned).isShown());
    }

    /** Job 3 (HH): a rack scanned in the list takes the deliveries on hold; a loaded rack is refused afterwards. */
    @Test
    public void scannedMagRackCarriesTheDeliveriesOnHoldToDelivery() {
        MainActivity main = openPickList("mlopez", "pass5678", true);
        // Action 0 puts the delivery on hold before a rack is scanned on the list.
        press(main, R.id.bottomViewMaterialPick, 0);
        waitUntil("material delivery", () -> main.getCurrentFragment() instanceof MaterialDeliveryFragment);
        showPickList(main);

        // A list scan with prefix A is read as a rack id: AMR0002 asks about MR0002.
        scan(main, "AMR0002");
        waitUntil("the rack dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.begin_mag_rack_message, "MR0002"), confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming assigns the rack and shows it in the list's rack label.
        assertEquals(main.getString(R.string.rack_assigned, "MR0002"), text(main, R.id.textViewMagRackAssigned));

        press(main, R.id.bottomViewMaterialPick, 0);
        waitUntil("material delivery", () -> main.getCurrentFragment() instanceof MaterialDeliveryFragment);
        showPickList(main);
        // The rack is loaded now, so the same scan is refused with the server's not-available
        // text.
        scan(main, "AMR0002");
        waitUntil("the rack reply", () -> "Mag rack MR0002 is not available: Loaded".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Pick one by one: a Begin that fails leaves the next pick a normal one; with auto-complete, scanning again
     *  after the automatic pick posts the delivery no second time. */
    @Test
    public void failedBeginAndRepeatedScanAfterAutoCompleteKeepEachDelivery() throws Exception {
        MainActivity main = openPickList("jsmith", "pass1234", true);
        row(main, "HX-2040-B").performClick();
        row(main, "WS-3300").performClick();
        press(main, R.id.bottomViewMaterialPick, 2);
        PickRequestPartActivity pick = AppDriver.startNext(main, PickRequestPartActivity.class);
        waitForDelivery(pick, "HX-2040-B");
        scan(pick, "PHX2040B");
        scan(pick, "LWA02");
        // The working address is saved and replaced by a closed local port, so the Begin request
        // fails to connect.
        String url = PreferencesHelper.getString("base_url", pick);
        try (ServerSocket closed = new ServerSocket(0)) {
            PreferencesHelper.putString("base_url", "http://127.0.0.1:" + closed.getLocalPort() + "/flow", pick);
        }
        // Counts toasts before the press, so the wait sees only the toast raised by the failed
        // Begin.
        int toasts = ShadowToast.shownToastCount();
        press(pick, R.id.bottomViewPickRequest, 0);
        waitUntil("the failed begin", () -> ShadowToast.shownToastCount() > toasts);
        // Restores the address and turns on auto-complete before the next delivery.
        PreferencesHelper.putString("base_url", url, pick);
        PreferencesHelper.putBoolean("materialAutoComplete", true, pick);
        pickAndGoOn(pick);
        waitForDelivery(pick, "WS-3300");

        int shown = ShadowToast.shownToastCount();
        scan(pick, "PWS3300");
        scan(pick, "LWB01");
        // With auto-complete, the part and location scans alone trigger the pick, which ends in
        // the success toast.
        waitUntil("the automatic pick", () -> ShadowToast.shownToastCount() > shown);
        assertEquals(pick.getString(R.string.material_pick_sucessful), ShadowToast.getTextOfLatestToast());
        int picked = ShadowToast.shownToastCount();
        // Repeating the location scan after the automatic pick must not raise another toast, so
        // the delivery is posted only once.
        scan(pick, "LWB01");
        settle(pick);
        assertEquals(picked, ShadowToast.shownToastCount());
        // After 1.9 s, the pick_finalice dialog is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        MaterialDialog finished = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(pick.getString(R.string.pick_finalice), finished.getContentView().getText().toString());
    }

    /** Asset types that cannot be loaded are asked for again after a wait, not at once and without end. */
    @Test
    public void assetTypesUnreachableAreRequestedAgainAfterAWait() throws Exception {
        MainActivity main = openPickList("mlopez", "pass5678", false);
        press(main, R.id.bottomViewMaterialPick, 2);
        PickRequestPartActivity pick = AppDriver.startNext(main, PickRequestPartActivity.class);
        waitForDelivery(pick, "GS-5150");
        scan(pick, "PGS5150");
        scan(pick, "LD1");
        pickAndGoOn(pick);
        waitUntil("the pick finished dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String url = PreferencesHelper.getString("base_url", pick);
        // A closed port makes the asset type request fail once AssetActivity opens.
        try (ServerSocket closed = new ServerSocket(0)) {
            PreferencesHelper.putString("base_url", "http://127.0.0.1:" + closed.getLocalPort() + "/flow", pick);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSelectMagRack).performClick();
        AssetActivity assets = AppDriver.startNext(pick, AssetActivity.class);
        String failed = assets.getString(R.string.failed_data_for_asset_type_spinner);
        waitUntil("the failed asset types", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // About 300 ms of real time with no new toast shows that the failure is not retried right
        // away.
        int toasts = ShadowToast.shownToastCount();
        settle(assets);
        assertEquals(toasts, ShadowToast.shownToastCount());

        PreferencesHelper.putString("base_url", url, assets);
        // Restores the address and advances ten seconds of looper time, so the delayed retry runs
        // and fills the spinner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Spinner types = assets.findViewById(R.id.spinnerAssetType);
        waitUntil("the asset types", () -> types.getAdapter() != null && types.getAdapter().getCount() > 1);
    }

    // ---- driving the screens ----

    private static MainActivity openPickList(String user, String password, boolean handHeld) {
        MainActivity main = AppDriver.login(user, password);
        // Turns off hand-held mode for the jobs the tests label as running without HH.
        if (!handHeld) {
            PreferencesHelper.putBoolean("handHeld", false, main);
        }
        showPickList(main);
        return main;
    }

    /** Opens the pick list from the drawer and waits until its requests (the start and resume reloads) answered. */
    private static void showPickList(MainActivity main) {
        // Calls the drawer listener directly rather than going through the menu.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_material_pick));
        waitUntil("the pick list", () -> main.getCurrentFragment() instanceof PickFragment
                && text(main, R.id.textViewToolbarSubtitle).endsWith("found"));
        // The first subtitle ending in found can come from the start reload. Settling and checking
        // again lets the resume reload arrive too.
        settle(main);
        waitUntil("the pick list", () -> text(main, R.id.textViewToolbarSubtitle).endsWith("found"));
    }

    /** Lets replies to requests sent alongside (reloads) arrive. */
    private static void settle(Activity activity) {
        // Ten rounds of idling and sleeping 30 ms, about 300 ms of real time, give network threads
        // time to post their replies.
        for (int i = 0; i < 10; i++) {
            AppDriver.idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being ignored.
                throw new AssertionError(e);
            }
        }
        AppDriver.idle();
    }

    /** Presses Next pick, waits for the reply and the 1.8 s until the screen goes on. */
    private static void pickAndGoOn(PickRequestPartActivity pick) {
        // Clears earlier toasts so the wait matches only this pick's reply.
        ShadowToast.reset();
        // Action 11 is the Next pick button on the pick screen's bottom bar.
        press(pick, R.id.bottomViewPickRequest, 11);
        waitUntil("the pick reply", () -> pick.getString(R.string.material_pick_sucessful).equals(ShadowToast.getTextOfLatestToast()));
        // 1.9 s of looper time is more than the 1.8 s delay before the screen moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
    }

    private static void waitForDelivery(PickRequestPartActivity pick, String part) {
        // The delivery is ready when its part number is shown and the empty view is hidden.
        waitUntil(part, () -> text(pick, R.id.textViewPartNumber).equals(part)
                && pick.findViewById(R.id.ll_empty_view).getVisibility() != View.VISIBLE);
    }

    /** Types the code into the screen's hidden scan field as a keyboard-wedge scanner does, then waits its 100 ms. */
    static void scan(Activity activity, String code) {
        ((EditText) activity.findViewById(R.id.etHideEntryTextForScan)).setText(code);
        // 150 ms is more than the scan field's 100 ms delay, so the scan has been processed on
        // return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    private static View button(Activity activity, int bottomView, int action) {
        // Looks up the action button by its numeric action code within the given BottomView.
        return ((BottomView) activity.findViewById(bottomView)).getBottomViewWithAction(action);
    }

    /** Taps an enabled bottom button. */
    private static void press(Activity activity, int bottomView, int action) {
        View button = button(activity, bottomView, action);
        // Requiring the button to be shown and enabled makes a press on a disabled button fail the
        // test, instead of a click that does nothing.
        assertTrue("button " + action + " is enabled", button.isShown() && button.isEnabled());
        button.performClick();
        AppDriver.idle();
    }

    private static void assertScanned(Activity activity, int id, String value, int mark) {
        TextView field = activity.findViewById(id);
        // The expected value is reused as the assertion message, so a failure names the field's
        // value.
        assertEquals(value, field.getText().toString());
        // Index 2 of getCompoundDrawables() is the right drawable; no icon reads as 0.
        Drawable icon = field.getCompoundDrawables()[2];
        assertEquals(value, mark, icon == null ? 0 : shadowOf(icon).getCreatedFromResId());
    }

    /** Part numbers of the list rows (not the list's header). */
    static List<String> parts(Activity activity) {
        List<String> out = new ArrayList<>();
        // Starts outside any list, so a part number in the header is never collected.
        collectRows(activity.getWindow().getDecorView(), false, out);
        return out;
    }

    private static void collectRows(View view, boolean inList, List<String> out) {
        // Only part numbers that are shown and inside a RecyclerView count; once inside, inList
        // stays true for every level below.
        if (view.getId() == R.id.textViewPartNumber && inList && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectRows(((ViewGroup) view).getChildAt(i), inList || view instanceof RecyclerView, out);
            }
        }
    }

    /** The list row (child of a RecyclerView) holding a text view with the given text. */
    static View row(Activity activity, String text) {
        // Climbs from the matching text view until its parent is a RecyclerView, so the returned
        // view is the whole row.
        View found = find(activity.getWindow().getDecorView(), text);
        while (found != null && !(found.getParent() instanceof RecyclerView)) {
            found = (View) found.getParent();
        }
        // A missing text, or one outside any list, fails here with the text in the message.
        assertTrue("a row with " + text, found != null);
        return found;
    }

    private static View find(View view, String text) {
        // Matches only shown text views with exactly equal text, and returns the first match in
        // depth-first order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        // Casts the view with the given id to TextView; the id must belong to a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void waitUntil(String what, BooleanSupplier condition) {
        // Same wait as AppDriver's; the wrapper only shortens calls within this class.
        AppDriver.waitUntil(what, condition);
    }
}
