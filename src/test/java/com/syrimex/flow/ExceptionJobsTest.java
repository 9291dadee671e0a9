/*
 * Robolectric tests that log in as jsmith and drive the exceptions list, the one-by-one exception
 * screen and the exception deliveries list against a fresh server per test. Where a test needs
 * more than the seeded exception, otherDevice posts an action as a second session of jsmith,
 * before or in the middle of the flow, so the app meets state it did not create itself. Screens
 * are caught with startShowing and startFrom, and returnTo passes each finishing screen's result
 * code back: 1 after Next, Begin or Void leads on to the exception deliveries, 4 after a failed
 * pick, and -1 from the condition screen. Server replies arrive asynchronously, so checks poll
 * with AppDriver.waitUntil.
 */
package com.syrimex.flow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.flow.exception.condition.ExceptionSelectionActivity;
import com.syrimex.flow.exceptions.ExceptionsFragment;
import com.syrimex.flow.exceptions.part.ExceptionsRequestPartActivity;
import com.syrimex.flow.exceptionss.delivery.ExceptionsDeliveryListFragment;
import com.syrimex.flow.home.MainActivity;
import com.syrimex.flow.instrumentation.PreferencesHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.syrimex.flow.DeliveryDriver.button;
import static com.syrimex.flow.DeliveryDriver.buttons;
import static com.syrimex.flow.DeliveryDriver.open;
import static com.syrimex.flow.DeliveryDriver.otherDevice;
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

/**
 * Exceptions list, exception one by one and exception deliveries against the stand-in server, from the
 * login on. The seed data holds one open exception of jsmith: request 6, part BR-1020-A, 10 pieces from
 * Warehouse A-01 (location id WA01) to Line 1 Cell A. Request 4 (CL-4410-C, 50 pieces from WB02) is picked
 * by jsmith; where a test needs it as a second exception, another device of jsmith files or picks it.
 * Scans come from a keyboard-wedge scanner typing into the screen's hidden scan field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeliveryDriver.DeviceActivity.class)
public class ExceptionJobsTest {

    /**
     * Button codes understood by press, button and buttons; buttons returns the codes of the
     * buttons shown, in order, so a list of codes checks which actions a screen offers.
     */
    private static final int BEGIN = 0, BACK = 4, NEXT = 5, VOID = 6, CANCEL = 7, COMPLETE = 8, EXCEPTION = 9;
    private static final int SNACKBAR = com.google.android.material.R.id.snackbar_text;
    /**
     * Request body fields for otherDevice that file request 4 as an exception with condition 2, a
     * delivered quantity of 0 and isDelivery true.
     */
    private static final String EXCEPTION_FOR_4 = "\"deliveryId\":\"4\",\"exceptionConditionId\":\"2\","
            + "\"enteredDeliveredQty\":\"0\",\"isDelivery\":true";

    @Rule
    public FlowServerRule server = new FlowServerRule();

    @Test
    public void exceptionsListVoidsAndWithNothingLeftNextOpensTheExceptionDeliveries() {
        MainActivity main = DeliveryDriver.login().get();
        Fragment list = open(main, R.id.nav_exceptions);
        assertEquals(asList("BR-1020-A"), rows(list, R.id.textViewPartNumber));
        assertEquals(asList("10"), rows(list, R.id.textViewQuantity));
        assertEquals(asList("Warehouse A-01"), rows(list, R.id.textViewFromLocation));
        assertEquals(asList("jsmith"), rows(list, R.id.textViewUser));
        // With an exception listed the screen offers Back, Next, Void and Cancel.
        assertEquals(asList(BACK, NEXT, VOID, CANCEL), buttons(list.requireView()));

        // Void asks for confirmation in a dialog; the positive button voids the exception on the
        // server and the list reloads empty.
        press(list.requireView(), VOID);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.void_exception_message), confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitForSubtitle(main, R.string.nothing_to_display);
        // With nothing listed, Void and Cancel are hidden and only Back and Next remain.
        assertEquals(asList(BACK, NEXT), buttons(list.requireView()));

        // Next with no exceptions left moves straight on to the exception deliveries list, which
        // is empty too.
        press(list.requireView(), NEXT);
        settle(main);
        assertTrue(screen(main) instanceof ExceptionsDeliveryListFragment);
        assertEquals(main.getString(R.string.title_activity_exception_material_delivery), text(main, R.id.toolbarTitle));
        assertEquals(main.getString(R.string.nothing_to_display), subtitle(main));
    }

    @Test
    public void exceptionOneByOneChecksTheScansAndPicksIntoTheExceptionDeliveries() {
        ActivityController<MainActivity> main = DeliveryDriver.login();
        ActivityController<ExceptionsRequestPartActivity> part = begin(main);
        ExceptionsRequestPartActivity screen = part.get();
        assertEquals("10", text(screen, R.id.textViewQuantity));
        // Nothing of the 10 pieces has been delivered, so all 10 are still to deliver.
        assertEquals("10", text(screen, R.id.textViewQtyToDelivery));
        assertEquals("Warehouse A-01", text(screen, R.id.textViewFromLocation));
        assertEquals("Brake bracket", text(screen, R.id.textViewPartDescription));
        assertEquals(asList(BEGIN, NEXT, VOID), buttons(screen.getWindow().getDecorView()));
        // Begin and Next both stay off until the scans validate.
        assertFalse(button(screen, BEGIN).isEnabled());
        assertFalse(button(screen, NEXT).isEnabled());

        // The part scan alone, BR1020A after the P prefix, is not enough to turn Next on.
        scan(screen, "PBR1020A");
        assertFalse(button(screen, NEXT).isEnabled());
        // The location scan, WA01 after the L prefix, completes validation and turns Begin on.
        scan(screen, "LWA01");
        assertEquals(screen.getString(R.string.validated), text(screen, R.id.textView_scan));
        assertTrue(button(screen, BEGIN).isEnabled());
        // Next picks the exception on the server, the screen reports it in a snackbar and closes
        // with result 1, which opens the exception deliveries list on the main screen.
        press(screen, NEXT);
        waitForSnackbar(screen, R.string.material_next_exception_successful);
        assertEquals(1, returnTo(main, part));
        settle(main.get());
        assertTrue(screen(main.get()) instanceof ExceptionsDeliveryListFragment);
        assertEquals(asList("BR-1020-A"), rows(screen(main.get()), R.id.textViewPartNumber));
    }

    @Test
    public void anLpnScanShowsOnTheExceptionScreen() {
        ActivityController<MainActivity> main = DeliveryDriver.login();
        // request 2, part HX-2040-B, carries LPN 88-01 (prefix 5J)
        otherDevice(server, "exceptionDelivery", "\"deliveryId\":\"2\",\"exceptionConditionId\":\"2\","
                + "\"enteredDeliveredQty\":\"0\",\"isDelivery\":false");
        press(open(main.get(), R.id.nav_exceptions).requireView(), NEXT);
        ActivityController<ExceptionsRequestPartActivity> part = startShowing(main, ExceptionsRequestPartActivity.class, "HX-2040-B");
        // The 5J prefix marks an LPN scan; it is stripped and 88-01 shows in the LPN field.
        scan(part.get(), "5J88-01");
        assertEquals("88-01", text(part.get(), R.id.textViewLpnNumberScaned));
    }

    @Test
    public void aFailedPickHandsResult4BackToTheExceptionsListWhichCancels() {
        ActivityController<MainActivity> main = DeliveryDriver.login();
        otherDevice(server, "exceptionDelivery", EXCEPTION_FOR_4);
        Fragment list = open(main.get(), R.id.nav_exceptions);
        // The second session's exception for request 4 is listed ahead of the seeded one.
        assertEquals(asList("CL-4410-C", "BR-1020-A"), rows(list, R.id.textViewPartNumber));
        // with nothing selected, Next takes every loaded exception
        press(list.requireView(), NEXT);
        ActivityController<ExceptionsRequestPartActivity> part = startShowing(main, ExceptionsRequestPartActivity.class, "CL-4410-C");
        ExceptionsRequestPartActivity screen = part.get();
        // The exception ids travel in list order, 4 then 6.
        assertEquals(asList(4, 6), screen.getIntent().getIntegerArrayListExtra(ExceptionsRequestPartActivity.EXCEPTION_ARRAY));

        // The second session voids request 4 after the screen opened, so the pick below fails on
        // the server.
        otherDevice(server, "voidDelivery", "\"elementId\":\"4\"");
        scan(screen, "PCL4410C");
        scan(screen, "LWB02");
        press(screen, NEXT);
        AppDriver.waitUntil("the failed pick", screen::isFinishing);
        // The server's message reaches the user as a toast, and the screen closes with result 4.
        assertTrue(ShadowToast.showedToast("Request 4 has no open exception"));
        assertEquals(4, returnTo(main, part));
        settle(main.get());
        list = screen(main.get());
        assertTrue(list instanceof ExceptionsFragment);
        // On result 4 the exceptions list comes back and reloads without the voided request.
        assertEquals(asList("BR-1020-A"), rows(list, R.id.textViewPartNumber));

        // Cancel on the list then leaves nothing to display.
        press(list.requireView(), CANCEL);
        waitForSubtitle(main.get(), R.string.nothing_to_display);
    }

    @Test
    public void withoutHandHeldTheLoginSettingsApplyAndVoidGoesOn() {
        ActivityController<MainActivity> main = DeliveryDriver.login();
        // handHeld false makes the screen follow the settings stored at login, here exception
        // validation off.
        PreferencesHelper.putBoolean("handHeld", false, main.get());
        // the login of a server with exception validation off stores this
        PreferencesHelper.putBoolean("exceptionValidationActive", false, main.get());
        ActivityController<ExceptionsRequestPartActivity> part = begin(main);
        ExceptionsRequestPartActivity screen = part.get();
        assertEquals(screen.getString(R.string.please_contact_your_administrator), text(screen, R.id.textView_scan));
        // With validation off, Begin and Next are on before any scan.
        assertTrue(button(screen, BEGIN).isEnabled());
        assertTrue(button(screen, NEXT).isEnabled());

        // Void goes on without a confirmation dialog on this screen; it reports in a snackbar and
        // closes with result 1.
        press(screen, VOID);
        waitForSnackbar(screen, R.string.void_successful);
        assertEquals(1, returnTo(main, part));
        settle(main.get());
        assertTrue(screen(main.get()) instanceof ExceptionsDeliveryListFragment);
        // The exception deliveries list opens with nothing in it, as the only exception was
        // voided.
        assertEquals(main.get().getString(R.string.nothing_to_display), subtitle(main.get()));
    }

    @Test
    public void exceptionDeliveriesCancelAndComplete() {
        ActivityController<MainActivity> main = DeliveryDriver.login();
        otherDevice(server, "exceptionDelivery", EXCEPTION_FOR_4);
        // Request 4 is filed and picked by the second session, so it is already an exception
        // delivery when this session picks BR-1020-A.
        otherDevice(server, "pickException", "\"elementId\":\"4\"");
        ActivityController<ExceptionsRequestPartActivity> part = begin(main);
        ExceptionsRequestPartActivity screen = part.get();
        scan(screen, "PBR1020A");
        scan(screen, "LWA01");
        press(screen, BEGIN);
        waitForSnackbar(screen, R.string.material_next_exception_successful);
        assertEquals(1, returnTo(main, part));
        settle(main.get());

        Fragment deliveries = screen(main.get());
        assertEquals(asList("CL-4410-C", "BR-1020-A"), rows(deliveries, R.id.textViewPartNumber));
        assertEquals(asList("Line 2 Cell B", "Line 1 Cell A"), rows(deliveries, R.id.textViewFromLocation));
        // Cancel on the tapped first row removes request 4, and Complete then completes the one
        // left, BR-1020-A.
        tapRow(DeliveryDriver.list(deliveries), 0);
        press(deliveries.requireView(), CANCEL);
        waitForRows(deliveries, asList("BR-1020-A"));
        press(deliveries.requireView(), COMPLETE);
        AppDriver.waitUntil("the completion", () -> main.get().getString(R.string.delivery_complete_successfully)
                .equals(ShadowToast.getTextOfLatestToast()));
        waitForSubtitle(main.get(), R.string.nothing_to_display);
    }

    @Test
    public void exceptionDeliveriesShowTheServerMessageAndRaiseANewException() {
        ActivityController<MainActivity> main = DeliveryDriver.login();
        otherDevice(server, "exceptionDelivery", EXCEPTION_FOR_4);
        otherDevice(server, "pickException", "\"elementId\":\"4\"");
        otherDevice(server, "pickException", "\"elementId\":\"6\"");
        Fragment exceptions = open(main.get(), R.id.nav_exceptions);
        // Both exceptions were picked by the second session, so the exceptions list is empty, yet
        // Next still opens the exception deliveries list with both.
        assertEquals(main.get().getString(R.string.nothing_to_display), subtitle(main.get()));
        press(exceptions.requireView(), NEXT);
        settle(main.get());
        Fragment deliveries = screen(main.get());
        assertEquals(asList("CL-4410-C", "BR-1020-A"), rows(deliveries, R.id.textViewPartNumber));

        // The second session cancels the exception delivery of request 6 before this session
        // completes it.
        otherDevice(server, "cancelDeliveryException", "\"elementId\":\"6\"");
        tapRow(DeliveryDriver.list(deliveries), 1);
        press(deliveries.requireView(), COMPLETE);
        // The server's refusal is shown verbatim in a toast, and the list reloads with only
        // request 4.
        AppDriver.waitUntil("the failed completion",
                () -> "Request 6 cannot be delivered, it is requested".equals(ShadowToast.getTextOfLatestToast()));
        waitForRows(deliveries, asList("CL-4410-C"));

        // the selected exception delivery gets a new condition and the exceptions list shows it
        press(deliveries.requireView(), EXCEPTION);
        ActivityController<ExceptionSelectionActivity> conditions = startFrom(main, ExceptionSelectionActivity.class);
        RecyclerView names = conditions.get().findViewById(R.id.recyclerViewExceptions);
        // The rows fill asynchronously; four rows mean every condition is loaded, the first
        // offering 49, one less than request 4's 50 pieces.
        AppDriver.waitUntil("the conditions", () -> rows(names, R.id.textViewDeliveredQuantity).size() == 4);
        assertEquals("49", rows(names, R.id.textViewDeliveredQuantity).get(0));
        // Position 2, Wrong part at location, asks no quantity and is filed at once, so the
        // request goes back to the exceptions list.
        tapRow(names, 2);
        AppDriver.waitUntil("the exception", conditions.get()::isFinishing);
        assertEquals(-1, returnTo(main, conditions));
        settle(main.get());
        assertTrue(screen(main.get()) instanceof ExceptionsFragment);
        assertEquals(asList("CL-4410-C"), rows(screen(main.get()), R.id.textViewPartNumber));
    }

    /** Opens the exceptions list and goes on with its only exception, BR-1020-A. */
    private static ActivityController<ExceptionsRequestPartActivity> begin(ActivityController<MainActivity> main) {
        // Next with nothing selected goes on with the listed exception, and startShowing waits for
        // its screen to show BR-1020-A.
        press(open(main.get(), R.id.nav_exceptions).requireView(), NEXT);
        return startShowing(main, ExceptionsRequestPartActivity.class, "BR-1020-A");
    }

    private static void waitForRows(Fragment screen, List<String> parts) {
        // Polls until the part numbers equal the given list exactly, in order, so it also waits
        // out a row that is still being removed.
        AppDriver.waitUntil("rows " + parts, () -> parts.equals(rows(screen, R.id.textViewPartNumber)));
    }

    private static void waitForSnackbar(ExceptionsRequestPartActivity screen, int message) {
        // The message text serves both as the wait's label and as the snackbar text looked for
        // among the texts under the snackbar id.
        AppDriver.waitUntil(screen.getString(message), () -> AppDriver.texts(screen,
                SNACKBAR).contains(screen.getString(message)));
    }
}
