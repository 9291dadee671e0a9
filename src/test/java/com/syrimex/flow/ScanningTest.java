/*
 * Exercises barcode input along both paths a scan can take: hand-held scans delivered through
 * ScannerService, and keyboard-wedge scans typed as key events into the activity. The end-to-end
 * tests log in, open a screen, feed a scan and wait until the screen shows it with the expected
 * validation mark. The last three tests call ValidatorScan, ScannerHH and ValidatorSequence
 * directly with fixed inputs and trace the results. runScannerService keeps its controller in a
 * field, and the @After method destroys it so no service outlives its test.
 */
package com.syrimex.flow;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.symbol.emdk.barcode.Scanner;
import com.syrimex.flow.home.MainActivity;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.instrumentation.scan.ScannerHH;
import com.syrimex.flow.instrumentation.scan.ScannerHHContract;
import com.syrimex.flow.instrumentation.validator.ValidatorScan;
import com.syrimex.flow.instrumentation.validator.ValidatorSequence;
import com.syrimex.flow.model.Delivery;
import com.syrimex.flow.model.Prefixes;
import com.syrimex.flow.model.ScanSequence;
import com.syrimex.flow.pick.part.PickRequestPartActivity;
import com.syrimex.flow.services.ScannerService;
import com.syrimex.flow.ui.TestActivity;
import com.syrimex.flow.ui.TestScanActivity;
import com.syrimex.flow.ui.custom.BottomView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.InputDeviceBuilder;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hand-held (EMDK) and keyboard-wedge scans reaching the screens, the test screens, and the scan validators. */
@RunWith(RobolectricTestRunner.class)
public class ScanningTest {

    @Rule
    public FlowServerRule server = new FlowServerRule();

    /**
     * Set only by runScannerService; tests that never start the scanner leave it null, which the
     * check in stopScannerService allows for.
     */
    private ServiceController<ScannerService> service;

    @After
    public void stopScannerService() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void handHeldScanIsValidatedOnPickOneByOne() {
        MainActivity main = AppDriver.login("jsmith", "pass1234");
        // Hand-held mode is expected after login, which is why this scan arrives through
        // ScannerService rather than key events.
        assertTrue(PreferencesHelper.getBoolean("handHeld", main));
        // The value is split on commas, so "-,." yields "-" and "."; it is stored before the pick
        // screen opens.
        PreferencesHelper.putString("charactersToRemoveForScanProcess", "-,.", main); // smart checks drop dots too
        open(main, R.id.nav_material_pick);
        AppDriver.waitUntil("the pick list", () -> rows(main) > 0);
        ((BottomView) main.findViewById(R.id.bottomViewMaterialPick))
                .getBottomViewWithAction(BottomView.BEGIN_PICK_PROCESS).performClick();
        PickRequestPartActivity pick = AppDriver.startNext(main, PickRequestPartActivity.class);
        TextView part = pick.findViewById(R.id.textViewPartNumber);
        AppDriver.waitUntil("the first request", () -> part.getText().length() > 0);
        // Switched on before the service starts, so the debug notification read below gets posted.
        PreferencesHelper.putBoolean("PREF_NOTIFICATION_DEBUG", true, main);
        runScannerService();
        // the scanner's debug notification shows its last two messages, newest first (5 came while opening the scanner)
        Notification notice = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4235);
        String lines = notice.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one equals the
        // number of "\n>" message lines, here 2.
        assertEquals(lines, 2, lines.split("\n>", -1).length - 1);
        assertTrue(lines, lines.contains("\n>Current: \"2D Barcode Imager (true)\"\n>Scanner: "));

        TextView scanned = pick.findViewById(R.id.textViewPartNumberScaned);
        // Prefix P followed by a wrong value: the screen must show "X" plus the part and the
        // failed icon. Index 2 of getCompoundDrawables is the end-side drawable.
        scan("PX" + part.getText());
        AppDriver.waitUntil("the wrong part on screen", () -> ("X" + part.getText()).equals(scanned.getText().toString()));
        assertEquals(R.drawable.ic_verify_failed, shadowOf(scanned.getCompoundDrawables()[2]).getCreatedFromResId());
        // The correct scan replaces the wrong one, switches the icon to ok, and the last-scan
        // label keeps the full code with its prefix.
        scan("P" + part.getText());
        AppDriver.waitUntil("the scan on screen", () -> part.getText().toString().equals(scanned.getText().toString()));
        assertEquals(R.drawable.ic_verify_ok, shadowOf(scanned.getCompoundDrawables()[2]).getCreatedFromResId());
        assertEquals(pick.getString(R.string.last_scan__, "P" + part.getText()),
                ((TextView) pick.findViewById(R.id.tvLastScan)).getText().toString());
    }

    @Test
    public void keyboardWedgeCodeEndsWithEnterAndReachesScanToPick() {
        MainActivity main = AppDriver.login("jsmith", "pass1234");
        open(main, R.id.nav_scan_to_pick);
        AppDriver.idle();
        TextView shown = main.findViewById(R.id.textViewPleaseScan);
        // Shift alone adds no character; with META_SHIFT_ON the R key gives "R", so the buffered
        // code becomes "R1001".
        type(main, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.META_SHIFT_ON);
        type(main, KeyEvent.KEYCODE_R, KeyEvent.META_SHIFT_ON);
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1}) {
            type(main, key, 0);
        }
        // Digits are only buffered; no row appears until Enter ends the code.
        assertEquals("nothing before Enter", 0, rows(main));
        type(main, KeyEvent.KEYCODE_ENTER, 0);
        // The text is set right after Enter, while the picked row arrives later, hence the wait
        // that follows.
        assertEquals("R1001", shown.getText().toString());
        AppDriver.waitUntil("the picked row", () -> rows(main) == 1);
        // The buffer starts empty again: Enter alone sends nothing, the next code comes whole.
        type(main, KeyEvent.KEYCODE_ENTER, 0);
        type(main, KeyEvent.KEYCODE_9, 0);
        type(main, KeyEvent.KEYCODE_ENTER, 0);
        // "9" alone shows that "R1001" was cleared and the empty Enter added nothing.
        assertEquals("9", shown.getText().toString());
    }

    @Test
    public void testScanScreenComparesEachScanSmartOrExact() {
        MainActivity main = AppDriver.login("jsmith", "pass1234");
        TestScanActivity.launch(main);
        TestScanActivity screen = AppDriver.startNext(main, TestScanActivity.class);
        // Started after the test screen is in front, from the last start request the app made.
        runScannerService();
        ((EditText) screen.findViewById(R.id.etValueToCompare)).setText("PAH32 - 8C617 - AE");
        CheckBox smart = screen.findViewById(R.id.cbSmartValidation);
        TextView scanned = screen.findViewById(R.id.tvTextScanned);
        TextView result = screen.findViewById(R.id.tvResult);

        smart.setChecked(true);
        scan("PAH32-8C617-AE");
        AppDriver.waitUntil("the scan on screen", () -> scanned.getText().toString().equals("PAH32-8C617-AE"));
        assertTrue(result.getText().toString(), result.getText().toString().endsWith("Validation: true"));

        // each character to remove is itself, not a pattern: "+" and "." too
        ((EditText) screen.findViewById(R.id.etCharactersToRemove)).setText("-, ,+,.");
        scan("PAH32+8C617.AE");
        AppDriver.waitUntil("the scan with signs", () -> scanned.getText().toString().equals("PAH32+8C617.AE"));
        assertTrue(result.getText().toString(), result.getText().toString().endsWith("Validation: true"));

        smart.setChecked(false);
        // An exact comparison keeps underscores and spaces, so this scan cannot equal the
        // reference and the result must read false.
        scan("PAH32_8C617_AE");
        AppDriver.waitUntil("the second scan", () -> scanned.getText().toString().equals("PAH32_8C617_AE"));
        assertTrue(result.getText().toString(), result.getText().toString().endsWith("Validation: false"));
    }

    @Test
    public void testActivityOpensWithItsLayout() {
        // setup() runs create, start and resume; one child in the content frame shows the layout
        // was set.
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals(1, ((android.view.ViewGroup) test.findViewById(android.R.id.content)).getChildCount());
    }

    /** ValidatorScan: smart strips the prefix then each listed character (literally); exact only the prefix. */
    @Test
    public void validatorScanRules() {
        // Prefix "P" is stripped, then "-", turning "P12-34" into "1234".
        assertTrue(ValidatorScan.smartValidation("P", "P12-34", "1234", "-,."));
        assertTrue(ValidatorScan.smartValidation("P", "P12.34", "1234", "-,."));
        // Exact mode strips only the prefix, leaving "12-34", which is not "1234".
        assertFalse(ValidatorScan.exactValidation("P", "P12-34", "1234"));
        assertTrue(ValidatorScan.exactValidation("P", "P1234", "1234"));
        assertFalse("without its prefix", ValidatorScan.smartValidation("L", "P1234", "1234", "-"));
        assertFalse("without its prefix", ValidatorScan.exactValidation("L", "P1234", "1234"));
        // The scan shrinks to "" after its prefix, yet an empty expected value must still fail.
        assertFalse("no expected value", ValidatorScan.smartValidation("P", "P", "", "-"));
        // Each entry is a character, not a pattern: a letter removes that letter, an empty entry nothing.
        assertTrue(ValidatorScan.smartValidation("P", "P12#34S", "1234", "#,S"));
        // "-,,/" splits into "-", "" and "/": the empty entry removes nothing, and the other two
        // strip "P12-34/" down to "1234".
        assertTrue(ValidatorScan.smartValidation("P", "P12-34/", "1234", "-,,/"));
    }

    /** BarCodeScanHelper (through ScannerHH, as the screens' presenters use it): the field is chosen by prefix. */
    @Test
    public void barCodeScanHelperPicksTheFieldByPrefix() {
        // Records every callback as text in call order, so the final assertion checks each verdict
        // and the prefix chosen.
        List<String> calls = new ArrayList<>();
        ScannerHH helper = new ScannerHH();
        helper.setViewBase(new ScannerHHContract.View() {
            public void scanValidateCorrect(String value, String prefix) {
                calls.add("ok " + prefix + " " + value);
            }

            public void scanValidateIncorrect(String value, String prefix) {
                calls.add("bad " + prefix + " " + value);
            }

            public void scannedData(String value) {
            }
        });
        // The first argument false makes the comparison exact: "P1044" fails against part "10-44",
        // while "P10-44" passes.
        ScanSequence sequence = new ScanSequence(false, "-");
        sequence.setPartPrefix("P");
        sequence.setPart("10-44");
        sequence.setLotNumberPrefix("PL");
        sequence.setLotNumber("77");
        sequence.setSupplierCodePrefix("V");
        sequence.setSupplierCode(new String[]{"V100", "V200"});
        helper.validateScan("P10-44", sequence);
        helper.validateScan("P1044", sequence);
        // "PL77" starts with both "P" and "PL"; the recorded "ok PL 77" shows that the lot prefix
        // was chosen.
        helper.validateScan("PL77", sequence);
        helper.validateScan("V200", sequence);
        // No prefix matches, so the incorrect callback gets an empty prefix and the whole code,
        // hence the two spaces in "bad  X1".
        helper.validateScan("X1", sequence);
        sequence = new ScanSequence(true, "-");
        sequence.setPartPrefix("P");
        sequence.setPart("1044");
        // The smart sequence drops "-", so "10-44" matches "1044"; the reported value still keeps
        // the hyphen.
        helper.validateScan("P10-44", sequence);
        assertEquals(List.of("ok P 10-44", "bad P 1044", "ok PL 77", "ok V 200", "bad  X1", "ok P 10-44"), calls);
    }

    /** ValidatorSequence builds the sequence of the listed keys: smart part number when smart, source location when receiving. */
    @Test
    public void validatorSequenceBuildsPartAndLocation() {
        // Keys are comma-separated, and isValid reports whether a key's mask is among them.
        ValidatorSequence sequence = new ValidatorSequence("Part_#,Location");
        assertTrue(sequence.isValid(ValidatorSequence.LOCATION_MASK));
        assertFalse(sequence.isValid(ValidatorSequence.QTY_MASK));
        Delivery delivery = new Gson().fromJson("{partNumber:'10-44', smartPartNumber:'1044', fromLocationId:'A01',"
                + " toLocationId:'B02'}", Delivery.class);
        // Only the third argument ("L") and fifth ("P") are set; the exact case below shows them
        // as the location and part prefixes.
        Prefixes prefixes = new Prefixes(null, null, "L", null, "P", null, null, null, null, null, null, null);
        // Smart and receiving: the part comes from smartPartNumber (1044) and the location from
        // fromLocationId (A01); with both false, partNumber and toLocationId are used instead.
        ScanSequence smartReceiving = sequence.getScanSequence(delivery, prefixes, true, "-", true);
        assertEquals("1044 A01", smartReceiving.getPart() + " " + smartReceiving.getLocation());
        ScanSequence exact = sequence.getScanSequence(delivery, prefixes, false, "-", false);
        assertEquals("P 10-44 L B02", exact.getPartPrefix() + " " + exact.getPart() + " "
                + exact.getLocationPrefix() + " " + exact.getLocation());
    }

    /** Robolectric creates no started service by itself: runs the ScannerService the app asked for last. */
    private void runScannerService() {
        Intent asked = null;
        // Drains the queue of start requests and keeps the last one; the queue is consumed, so a
        // later call sees only newer requests.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            asked = next;
        }
        assertNotNull("no service started", asked);
        assertEquals(ScannerService.class.getName(), asked.getComponent().getClassName());
        // Runs onCreate, then onStartCommand with flags 0 and startId 1.
        service = Robolectric.buildService(ScannerService.class, asked).create().startCommand(0, 1);
        AppDriver.idle();
    }

    /** Aims the stand-in scanner at a code; the service broadcasts it from a background task. */
    private static void scan(String code) {
        // Scanner.scan is retried through waitUntil until it reports true, which it only does once
        // the service has the scanner reading.
        AppDriver.waitUntil("a reading scanner", () -> Scanner.scan(code));
    }

    private static void open(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the activity's listener directly instead of going through the menu as
        // ScreenSteps.openDrawerItem does.
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        AppDriver.idle();
    }

    private static int rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewList);
        // A list with no adapter yet counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * One key pressed and released, as a wedge scanner types it into the focused window. The host's part: the
     * scanner is a keyboard device of the machine, the source of its key events.
     */
    private static void type(Activity activity, int key, int meta) {
        // Every event carries this keyboard-source device, so the app sees the keys as coming from
        // a keyboard input device.
        InputDevice wedge = InputDeviceBuilder.newBuilder().setName("Barcode scanner")
                .setSources(InputDevice.SOURCE_KEYBOARD).build();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Both down and up are sent with the same meta state; down and event times are 0 and
            // the repeat count is 0.
            KeyEvent event = new KeyEvent(0, 0, action, key, 0, meta);
            shadowOf(event).setDevice(wedge);
            activity.dispatchKeyEvent(event);
        }
    }
}
