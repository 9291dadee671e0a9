/*
 * Robolectric tests that log in as jsmith through DeliveryDriver, then drive the material delivery
 * list, the one-by-one delivery screen and the exception condition screen against the server that
 * FlowServerRule starts fresh for each test. Screens are chained through ActivityController: begin
 * presses Complete on the list and catches the delivery screen it starts, startFrom catches the
 * condition screen a press starts, and returnTo hands a finishing screen's result code back to the
 * screen below it. Preferences written after login and before begin change how the delivery screen
 * validates scans. Server replies arrive asynchronously, so checks on their effects poll with
 * AppDriver.waitUntil, and advance moves the clock for timed screen changes.
 */
package com.syrimex.flow;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.syrimex.flow.delivery.MaterialDeliveryFragment;
import com.syrimex.flow.delivery.part.DeliveryRequestPartActivity;
import com.syrimex.flow.exception.condition.ExceptionSelectionActivity;
import com.syrimex.flow.exceptions.part.ExceptionsRequestPartActivity;
import com.syrimex.flow.home.MainActivity;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.pick.PickFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

import static com.syrimex.flow.DeliveryDriver.advance;
import static com.syrimex.flow.DeliveryDriver.button;
import static com.syrimex.flow.DeliveryDriver.open;
import static com.syrimex.flow.DeliveryDriver.press;
import static com.syrimex.flow.DeliveryDriver.returnTo;
import static com.syrimex.flow.DeliveryDriver.rows;
import static com.syrimex.flow.DeliveryDriver.scan;
import static com.syrimex.flow.DeliveryDriver.screen;
import static com.syrimex.flow.DeliveryDriver.settle;
import static com.syrimex.flow.DeliveryDriver.startFrom;
import static com.syrimex.flow.DeliveryDriver.startShowing;
import static com.syrimex.flow.DeliveryDriver.subtitle;
import static com.syrimex.flow.DeliveryDriver.tapRow;
import static com.syrimex.flow.DeliveryDriver.text;
import static com.syrimex.flow.DeliveryDriver.waitForSubtitle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Material delivery list, delivery one by one and exception conditions against the stand-in server, from
 * the login on. jsmith has one picked request to deliver in the seed data: 4, part CL-4410-C, 50 pieces to
 * Line 2 Cell B (location id L2B); part prefix P, location prefix L, smart mode removing "-".
 * Scans come from a keyboard-wedge scanner typing into the screen's hidden scan field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeliveryDriver.DeviceActivity.class)
public class DeliveryJobsTest {

    /**
     * Button codes understood by press and button; ExceptionJobsTest uses the same numbers for
     * Cancel, Complete and Exception, so the two lists share one numbering.
     */
    private static final int CANCEL = 7, COMPLETE = 8, EXCEPTION = 9;
    /**
     * Id of the Material snackbar's text view; AppDriver.texts collects the texts under this id,
     * which is how a test reads the snackbar message shown.
     */
    private static final int SNACKBAR = com.google.android.material.R.id.snackbar_text;

    /**
     * A new rule per test starts the server from the seed data file, so each test begins with
     * request 4 picked and undelivered.
     */
    @Rule
    public FlowServerRule server = new FlowServerRule();

    @Test
    public void deliveryListBeginsCancelsAndReturnsToThePickListWhenEmpty() {
        MainActivity main = DeliveryDriver.login().get();
        Fragment list = open(main, R.id.nav_material_delivery);
        // rows reads the given view's text from each list row in order, so one entry here means
        // exactly one delivery is listed.
        assertEquals(asList("CL-4410-C"), rows(list, R.id.textViewPartNumber));
        assertEquals(asList("Line 2 Cell B"), rows(list, R.id.textViewFromLocation));
        assertEquals("1 items found", subtitle(main));

        // the only delivery is selected at once; Begin hands its id to the one-by-one screen
        press(list.requireView(), COMPLETE);
        // Robolectric only records the intent of a started activity; getNextStartedActivity takes
        // it off that record so its target and extras can be checked.
        Intent begin = shadowOf(main).getNextStartedActivity();
        assertEquals(DeliveryRequestPartActivity.class.getName(), begin.getComponent().getClassName());
        // The ids travel as an Integer ArrayList, one entry per selected delivery; with the single
        // auto-selected row it holds just 4.
        assertEquals(asList(4), begin.getIntegerArrayListExtra("delivery_id"));

        // Tapping the auto-selected row toggles it off, so the following Cancel finds nothing
        // selected and answers with the snackbar instead of a server call.
        tapRow(DeliveryDriver.list(list), 0);
        press(list.requireView(), CANCEL);
        assertEquals(asList(main.getString(R.string.please_selected_delivery)),
                AppDriver.texts(main, SNACKBAR));

        // The second tap selects the row again; the toolbar check box is then ticked before Cancel
        // cancels the delivery on the server.
        tapRow(DeliveryDriver.list(list), 0);
        ((CheckBox) main.findViewById(R.id.cbToolbarCheck)).setChecked(true);
        press(list.requireView(), CANCEL);
        waitForSubtitle(main, R.string.nothing_to_display);
        // With the list empty, the toolbar check label reads "Pick list (3)", pointing to the pick
        // list.
        assertEquals("Pick list (3)", text(main, R.id.tvToolbarCheckText));
        // The empty list stays on screen for a while: after 2000 ms it is still the delivery list,
        // and by 3100 ms it has switched to the pick list, so the timed switch falls between those
        // two marks.
        advance(2000);
        assertTrue(screen(main) instanceof MaterialDeliveryFragment);
        advance(1100);
        assertTrue(screen(main) instanceof PickFragment);
    }

    @Test
    public void deliveryOneByOneChecksTheScansAndCompletes() {
        ActivityController<MainActivity> main = DeliveryDriver.login();
        ActivityController<DeliveryRequestPartActivity> part = begin(main);
        DeliveryRequestPartActivity screen = part.get();
        assertEquals("50", text(screen, R.id.textViewQuantity));
        assertEquals("Line 2 Cell B", text(screen, R.id.textViewFromLocation));
        assertTrue(AppDriver.texts(screen, 0).contains("Pending deliveries: 1"));
        assertEquals(screen.getString(R.string.mode_smart), text(screen, R.id.tvScanValidationType));
        assertEquals(screen.getString(R.string.please_scan), text(screen, R.id.textView_scan));
        // Complete stays off until both the part and the location have been validated.
        assertFalse(button(screen, COMPLETE).isEnabled());

        // The leading P is stripped as the part prefix, so "PHX-2040-B" shows as HX-2040-B, which
        // is not CL-4410-C and earns the failed mark.
        scan(screen, "PHX-2040-B");
        assertEquals("HX-2040-B", text(screen, R.id.textViewPartNumberScaned));
        assertMark(screen, R.id.textViewPartNumberScaned, R.drawable.ic_verify_failed);
        // In smart mode dashes are dropped before comparing: "PCL4410C" becomes CL4410C, which
        // equals CL-4410-C without its dashes, so the part mark turns to OK.
        scan(screen, "PCL4410C");
        assertMark(screen, R.id.textViewPartNumberScaned, R.drawable.ic_verify_ok);
        // The part alone is not enough; the location must still be scanned.
        assertFalse(button(screen, COMPLETE).isEnabled());
        scan(screen, "LL2B");
        assertEquals("Last scan: LL2B", text(screen, R.id.tvLastScan));
        assertEquals(screen.getString(R.string.validated), text(screen, R.id.textView_scan));
        assertTrue(button(screen, COMPLETE).isEnabled());

        // Completion waits for the success toast, then 1800 ms of clock let the screen close, and
        // returnTo must yield -1 (Activity.RESULT_OK) before the list reloads empty.
        press(screen, COMPLETE);
        AppDriver.waitUntil("the delivery to complete",
                () -> screen.getString(R.string.material_delivery_susessful).equals(ShadowToast.getTextOfLatestToast()));
        advance(1800);
        assertEquals(-1, returnTo(main, part));
        waitForSubtitle(main.get(), R.string.nothing_to_display);
    }

    @Test
    public void exactModeNoScanPermissionAndAutoComplete() {
        ActivityController<MainActivity> main = DeliveryDriver.login();
        // settings as a server with exact scans, auto-complete and delivery without scan would send at login
        PreferencesHelper.putString("scanProcessType", "exact", main.get());
        // Auto-complete makes a matching scan complete the delivery without pressing Complete.
        PreferencesHelper.putBoolean("materialAutoComplete", true, main.get());
        // With delivery without scan allowed, Complete is on from the start and carries the
        // deliver-anyway icon instead of waiting for validation.
        PreferencesHelper.putString("MobileMaterialDeliveryWithoutScan", "x", main.get());
        ActivityController<DeliveryRequestPartActivity> part = begin(main);
        DeliveryRequestPartActivity screen = part.get();
        assertEquals(screen.getString(R.string.mode_exact), text(screen, R.id.tvScanValidationType));
        assertTrue(button(screen, COMPLETE).isEnabled());
        assertEquals(R.drawable.ic_delivery_anyway_button, shadowOf(button(screen, COMPLETE).getDrawable()).getCreatedFromResId());

        // Exact mode compares the scan as typed after the prefix: CL4410C differs from CL-4410-C,
        // so the same scan that passed in smart mode fails here.
        scan(screen, "PCL4410C");
        assertMark(screen, R.id.textViewPartNumberScaned, R.drawable.ic_verify_failed);
        scan(screen, "LL2B");
        // The location matches, yet the status stays on please scan because the part is still not
        // validated.
        assertEquals(screen.getString(R.string.please_scan), text(screen, R.id.textView_scan));
        // Only the dashed scan matches exactly; together with the earlier location scan it
        // triggers auto-completion.
        scan(screen, "PCL-4410-C");
        AppDriver.waitUntil("the automatic completion",
                () -> screen.getString(R.string.material_delivery_susessful).equals(ShadowToast.getTextOfLatestToast()));
        // the same scan again while the completed delivery is still shown completes nothing twice
        scan(screen, "PCL-4410-C");
        // Real time passes so any second completion request from the repeated scan would have been
        // sent and answered before the screen closes.
        DeliveryDriver.sleep(300);
        advance(1800);
        assertEquals(-1, returnTo(main, part));
        waitForSubtitle(main.get(), R.string.nothing_to_display);
        // The latest toast is still the success message, showing the repeated scan raised no error
        // toast of its own.
        assertEquals(screen.getString(R.string.material_delivery_susessful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exceptionWithNoSelectedDeliveryListedAsksForASelection() throws IOException {
        MainActivity main = DeliveryDriver.login().get();
        // Opening the list auto-selects its only delivery, which the rest of this test relies on
        // losing.
        assertEquals(asList("CL-4410-C"), rows(open(main, R.id.nav_material_delivery), R.id.textViewPartNumber));
        // the only delivery is selected at once; the user comes back to the list while the server can't be reached
        open(main, R.id.nav_exceptions);
        String url = PreferencesHelper.getString("base_url", main);
        // ServerSocket(0) takes a free local port and the try block closes it again, so the app's
        // base_url then points at a port nothing listens on and the load fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            PreferencesHelper.putString("base_url", "http://127.0.0.1:" + closed.getLocalPort() + "/flow", main);
        }
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_material_delivery));
        // The failed reload is detected by its unexpected-error toast.
        AppDriver.waitUntil("the failed load", () -> ShadowToast.showedToast(main.getString(R.string.unexpected_error_happened)));
        press(screen(main).requireView(), EXCEPTION);
        // After the failed load Exception asks for a selection, so the earlier auto-selection did
        // not carry over.
        assertEquals(asList(main.getString(R.string.please_selected_delivery)), AppDriver.texts(main, SNACKBAR));

        // another device of jsmith delivers it and the user comes back
        PreferencesHelper.putString("base_url", url, main);
        DeliveryDriver.otherDevice(server, "completeDelivery", "\"elementId\":\"4\"");
        open(main, R.id.nav_exceptions);
        Fragment list = open(main, R.id.nav_material_delivery);
        // Back on the list nothing is left, and Exception with an empty list gives the same
        // selection snackbar.
        assertEquals(main.getString(R.string.nothing_to_display), subtitle(main));
        press(list.requireView(), EXCEPTION);
        assertEquals(asList(main.getString(R.string.please_selected_delivery)), AppDriver.texts(main, SNACKBAR));
    }

    @Test
    public void withoutValidationCompleteIsFreeAndCancelEndsTheDelivery() {
        ActivityController<MainActivity> main = DeliveryDriver.login();
        // Validation off and handHeld false make the delivery screen show the
        // contact-your-administrator status with Complete already on.
        PreferencesHelper.putBoolean("materialDeliveryValidationActive", false, main.get());
        PreferencesHelper.putBoolean("handHeld", false, main.get());
        ActivityController<DeliveryRequestPartActivity> part = begin(main);
        DeliveryRequestPartActivity screen = part.get();
        assertEquals(screen.getString(R.string.please_contact_your_administrator), text(screen, R.id.textView_scan));
        assertTrue(button(screen, COMPLETE).isEnabled());
        scan(screen, "PCL-4410-C");
        // Without validation a scan is only recorded, shown raw with its prefix and dashes as the
        // last scan.
        assertEquals("Last scan: PCL-4410-C", text(screen, R.id.tvLastScan));

        // Cancel on this screen ends the delivery on the server and closes the screen; the list
        // then reloads empty.
        press(screen, CANCEL);
        AppDriver.waitUntil("the cancel", () -> screen.isFinishing());
        returnTo(main, part);
        waitForSubtitle(main.get(), R.string.nothing_to_display);
    }

    @Test
    public void exceptionConditionWithQuantityMovesTheDeliveryToTheExceptions() {
        ActivityController<MainActivity> main = DeliveryDriver.login();
        ActivityController<DeliveryRequestPartActivity> part = begin(main);
        // Exception on the delivery screen starts the condition screen, which startFrom catches
        // from part.
        press(part.get(), EXCEPTION);
        ActivityController<ExceptionSelectionActivity> conditions = startFrom(part, ExceptionSelectionActivity.class);
        ExceptionSelectionActivity screen = conditions.get();
        AppDriver.waitUntil("the conditions", () -> !conditionNames(screen).isEmpty());
        // The four seeded conditions load asynchronously; only the first asks for a quantity,
        // offered starting at 49, one less than the 50 requested.
        assertEquals(asList("Short quantity", "Damaged parts", "Wrong part at location",
                "Location blocked, notify supervisor"), conditionNames(screen));
        assertEquals(asList("49", "No", "No", "No"), quantities(screen));

        tapCondition(screen, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        Spinner quantities = dialog.getCustomView().findViewById(R.id.spinnerScriptingQuantity);
        // The spinner holds 49 entries beginning with 49; position 9 is 49 − 9 = 40, the delivered
        // quantity the exceptions list later reflects.
        assertEquals(49, quantities.getCount());
        assertEquals("49", quantities.getItemAtPosition(0));
        quantities.setSelection(9);
        // Idling lets the spinner's selection reach the dialog before the positive button reads
        // it.
        AppDriver.idle();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppDriver.waitUntil("the exception", screen::isFinishing);
        // Both the condition screen and the delivery screen close with -1 (RESULT_OK), and the
        // delivery list stays in front, now empty.
        assertEquals(-1, returnTo(part, conditions));
        assertEquals(-1, returnTo(main, part));
        waitForSubtitle(main.get(), R.string.nothing_to_display);
        assertTrue(screen(main.get()) instanceof MaterialDeliveryFragment);

        Fragment exceptions = open(main.get(), R.id.nav_exceptions);
        // The filed exception joins the seeded BR-1020-A, listed first.
        assertEquals(asList("CL-4410-C", "BR-1020-A"), rows(exceptions, R.id.textViewPartNumber));
        // the chosen delivered quantity, 40 of 50, leaves 10 to deliver
        press(exceptions.requireView(), 5);
        ActivityController<ExceptionsRequestPartActivity> first = startShowing(main, ExceptionsRequestPartActivity.class, "CL-4410-C");
        // Delivered 40 of 50 leaves 50 − 40 = 10 still to deliver.
        assertEquals("10", text(first.get(), R.id.textViewQtyToDelivery));
    }

    @Test
    public void notificationKeepsTheDeliveryAndTheListFilesAConditionForEverySelected() {
        ActivityController<MainActivity> main = DeliveryDriver.login();
        ActivityController<DeliveryRequestPartActivity> part = begin(main);
        press(part.get(), EXCEPTION);
        ActivityController<ExceptionSelectionActivity> notify = startFrom(part, ExceptionSelectionActivity.class);
        AppDriver.waitUntil("the conditions", () -> !conditionNames(notify.get()).isEmpty());
        // Position 3, Location blocked, notify supervisor, only sends a notification: the
        // condition screen closes, but the delivery screen stays open and reports it in a
        // snackbar.
        tapCondition(notify.get(), 3);
        AppDriver.waitUntil("the notification", notify.get()::isFinishing);
        returnTo(part, notify);
        assertEquals(asList(part.get().getString(R.string.notification_successfully)),
                AppDriver.texts(part.get(), SNACKBAR));
        assertFalse(part.get().isFinishing());
        // The toolbar icon leaves the delivery screen without completing, so the delivery is still
        // listed and selected on return.
        part.get().findViewById(R.id.toolbarPrimaryIcon).performClick();
        returnTo(main, part);
        settle(main.get());

        // from the list every selected delivery gets the condition, with the smallest quantity less one offered
        press(screen(main.get()).requireView(), EXCEPTION);
        ActivityController<ExceptionSelectionActivity> conditions = startFrom(main, ExceptionSelectionActivity.class);
        ExceptionSelectionActivity screen = conditions.get();
        AppDriver.waitUntil("the conditions", () -> !conditionNames(screen).isEmpty());
        // From the list the quantity offered is again 49, one less than the smallest selected
        // quantity of 50.
        assertEquals(asList("49", "No", "No", "No"), quantities(screen));
        // Position 1, Damaged parts, has no quantity to ask for, so it is filed at once and the
        // condition screen closes with RESULT_OK.
        tapCondition(screen, 1);
        AppDriver.waitUntil("the exception", screen::isFinishing);
        assertEquals(-1, returnTo(main, conditions));
        waitForSubtitle(main.get(), R.string.nothing_to_display);
    }

    /** Opens the delivery list and begins the selected delivery, CL-4410-C. */
    private static ActivityController<DeliveryRequestPartActivity> begin(ActivityController<MainActivity> main) {
        // startShowing catches the one-by-one screen that Begin started and waits until it shows
        // the given part number.
        press(open(main.get(), R.id.nav_material_delivery).requireView(), COMPLETE);
        return startShowing(main, DeliveryRequestPartActivity.class, "CL-4410-C");
    }

    private static void tapCondition(ExceptionSelectionActivity screen, int position) {
        tapRow(screen.findViewById(R.id.recyclerViewExceptions), position);
    }

    private static List<String> conditionNames(ExceptionSelectionActivity screen) {
        return rows(screen.<RecyclerView>findViewById(R.id.recyclerViewExceptions), R.id.textViewExceptionName);
    }

    private static List<String> quantities(ExceptionSelectionActivity screen) {
        return rows(screen.<RecyclerView>findViewById(R.id.recyclerViewExceptions), R.id.textViewDeliveredQuantity);
    }

    /**
     * Checks which drawable resource marks the validation result of a scanned value.
     */
    private static void assertMark(DeliveryRequestPartActivity screen, int id, int mark) {
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the verify mark sits.
        Drawable end = ((TextView) screen.findViewById(id)).getCompoundDrawables()[2];
        // Robolectric's shadow remembers the resource id a drawable was loaded from, so the mark
        // is identified by that id.
        assertEquals(mark, shadowOf(end).getCreatedFromResId());
    }
}
