/*
 * Drives the part-route screens through login, the drawer and the detail activities against the
 * server of FlowServerRule. The tests cover search by number, scanned codes, a material request
 * that later appears in the pick list, tag assignation with its result handed back to the detail,
 * unassigning, hold, and the refusals for an empty search, a bad code, an unknown route and a held
 * route. Each test starts in openPartRoutes, which logs in and waits for all seven routes. Scans
 * go through wedgeScan, which types into a hidden field one key at a time. Robolectric only
 * records started intents, so every follow-up screen is built with AppDriver.startNext and
 * finished by the test.
 */
package com.syrimex.flow;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrimex.flow.home.MainActivity;
import com.syrimex.flow.partroute.detail.PartRouteDetailsActivity;
import com.syrimex.flow.tag.TagAssignationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Part routes (issue 6 jobs 2 and 3): search, scanned code, detail, request, tag assignation, hold. */
@RunWith(RobolectricTestRunner.class)
public class PartRoutesJobTest {

    /**
     * As a rule field it is created anew by JUnit for every test method, so each test gets its own
     * server.
     */
    @Rule
    public FlowServerRule server = new FlowServerRule();

    @Test
    public void searchScanDetailAndRequestThatThePickListThenShows() {
        MainActivity main = openPartRoutes();
        ((EditText) main.findViewById(R.id.editTextPartRouteNumber)).setText("1001");
        main.findViewById(R.id.buttonSearchPartRoute).performClick();
        // Waits until the search result holds the single route that was asked for.
        RecyclerView list = ScreenSteps.waitForRows(main, 1);
        assertTrue(AppDriver.texts(main, 0).contains("Line 1 Cell A"));
        ScreenSteps.row(list, 0).performClick();
        // The row click only records an intent; startNext builds the detail activity from it.
        PartRouteDetailsActivity row = AppDriver.startNext(main, PartRouteDetailsActivity.class);
        AppDriver.waitUntil("detail", () -> text(row, R.id.textViewPartRouteNumber).equals("1001"));
        assertEquals("G9001", text(row, R.id.textViewTagId));
        row.finish();

        // A scanned code is the route number with an R in front; here it opens route 1002
        // directly, with no search.
        wedgeScan(main, "R1002");
        PartRouteDetailsActivity detail = AppDriver.startNext(main, PartRouteDetailsActivity.class);
        AppDriver.waitUntil("scanned detail", () -> text(detail, R.id.textViewPartRouteNumber).equals("1002"));
        // Route 1002 has no instructions, and the detail shows N/A for them.
        assertEquals("N/A", text(detail, R.id.textViewInstructions));
        // The first detail item asks for confirmation, and the request is sent only after OK.
        detail.findViewById(R.id.imageViewFirstItem).performClick();
        assertEquals("Request this part now?", ScreenSteps.dialogText());
        ScreenSteps.pressOk();
        AppDriver.waitUntil("the request", () -> "Material requested successfully".equals(ScreenSteps.dialogText()));
        detail.finish();

        ScreenSteps.openDrawerItem(main, R.id.nav_material_pick);
        // Seed: four requests wait on jsmith's routes; the new one for part route 1002 (HX-2040-B) makes five.
        RecyclerView picks = ScreenSteps.waitForRows(main, 5);
        // Counts the pick rows for HX-2040-B: the one from the seed data and the one just
        // requested make two.
        int hex = 0;
        for (String s : AppDriver.texts(main, R.id.textViewPartNumber)) {
            hex += s.equals("HX-2040-B") ? 1 : 0;
        }
        assertEquals(2, hex);
    }

    @Test
    public void assignedTagReachesTheDetailAndHoldToggles() {
        MainActivity main = openPartRoutes();
        wedgeScan(main, "R1003");
        PartRouteDetailsActivity detail = AppDriver.startNext(main, PartRouteDetailsActivity.class);
        AppDriver.waitUntil("detail", () -> text(detail, R.id.textViewPartRouteNumber).equals("1003"));
        assertEquals("N/A", text(detail, R.id.textViewTagId));
        // While no tag is assigned, the second item shows the initial assign icon, compared by
        // resource id.
        assertEquals(R.drawable.ic_assign_inicial, icon(detail, R.id.imageViewSecondItem));

        TagAssignationActivity tags = null;
        Intent launched = null;
        // The tag list comes from the bundled file through MockRetrofit, which fails a small share of calls on purpose.
        for (int attempt = 0; attempt < 5 && tags == null; attempt++) {
            // Toasts counted before the click, so that a failed load (one more toast) can be told
            // apart from a slow one.
            int toasts = ShadowToast.shownToastCount();
            detail.findViewById(R.id.imageViewSecondItem).performClick();
            // The launching intent is kept so the tag screen's result can later be handed to the
            // detail as the system would hand it.
            launched = shadowOf(detail).peekNextStartedActivityForResult().intent;
            TagAssignationActivity screen = AppDriver.startNext(detail, TagAssignationActivity.class);
            assertEquals("Please scan the tag code", ScreenSteps.dialogText());
            ScreenSteps.pressOk();
            RecyclerView list = screen.findViewById(R.id.recyclerViewList);
            // Stops at the first rows or at a new toast, whichever comes first.
            AppDriver.waitUntil("tags", () -> list.getAdapter().getItemCount() > 0 || ShadowToast.shownToastCount() > toasts);
            if (list.getAdapter().getItemCount() == 3) {
                tags = screen;
            } else {
                screen.finish();
            }
        }
        ScreenSteps.row(tags.findViewById(R.id.recyclerViewList), 0).performClick();
        assertEquals("The tag was assigned successfully", ScreenSteps.dialogText());
        ScreenSteps.pressOk();
        // Picking a tag finishes the tag screen with RESULT_OK.
        assertTrue(tags.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());
        // Robolectric does not pass results between activities, so the result is given to the
        // detail by hand, together with the saved intent.
        shadowOf(detail).receiveResult(launched, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        AppDriver.idle();
        // Once the result arrives, the icon changes to the final assign icon.
        assertEquals(R.drawable.ic_assign_final, icon(detail, R.id.imageViewSecondItem));

        // Assigned: the same item now offers unassigning.
        detail.findViewById(R.id.imageViewSecondItem).performClick();
        assertEquals("Unassign this part route?", ScreenSteps.dialogText());
        ScreenSteps.pressOk();
        assertEquals("Part route unassigned", ScreenSteps.dialogText());
        // After unassigning, the item is back to the initial icon.
        assertEquals(R.drawable.ic_assign_inicial, icon(detail, R.id.imageViewSecondItem));

        detail.findViewById(R.id.imageViewThirdItem).performClick();
        assertEquals("Put this part route on hold?", ScreenSteps.dialogText());
        ScreenSteps.pressOk();
        // After the hold, the third item shows the hold-begin icon, and its next click offers a
        // release, so the same button toggles.
        assertEquals(R.drawable.ic_hold_begin_button, icon(detail, R.id.imageViewThirdItem));
        detail.findViewById(R.id.imageViewThirdItem).performClick();
        assertEquals("Release the hold on this part route?", ScreenSteps.dialogText());
    }

    @Test
    public void searchAndScanRulesUnknownRouteAndHeldRoute() {
        MainActivity main = openPartRoutes();
        // Both search fields are empty, so a toast refuses the search.
        main.findViewById(R.id.buttonSearchPartRoute).performClick();
        assertEquals("Fill in at least one search field", ScreenSteps.toast());
        // A code that doesn't start with R is rejected on the screen, and no detail activity is
        // started.
        wedgeScan(main, "A1001");
        assertEquals("Invalid part route code, please try again", ScreenSteps.toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A well-formed code for a route the server doesn't know still opens the detail, which
        // then finishes itself with an error toast.
        wedgeScan(main, "R9999");
        PartRouteDetailsActivity unknown = AppDriver.startNext(main, PartRouteDetailsActivity.class);
        AppDriver.waitUntil("the failure", unknown::isFinishing);
        assertEquals("There was a problem getting the part route detail, please try again", ScreenSteps.toast());

        // The test expects the server to refuse a request on route 1007, so the confirmation leads
        // to a refusal toast rather than a success dialog.
        wedgeScan(main, "R1007");
        PartRouteDetailsActivity held = AppDriver.startNext(main, PartRouteDetailsActivity.class);
        AppDriver.waitUntil("detail", () -> text(held, R.id.textViewPartRouteNumber).equals("1007"));
        held.findViewById(R.id.imageViewFirstItem).performClick();
        ScreenSteps.pressOk();
        AppDriver.waitUntil("the refusal",
                () -> "There was a problem requesting the part route, please try again".equals(ScreenSteps.toast()));
    }

    /** Logs in, opens Part routes from the drawer, closes its scan dialog and waits for every part route. */
    private static MainActivity openPartRoutes() {
        MainActivity main = AppDriver.login("jsmith", "pass1234");
        ScreenSteps.openDrawerItem(main, R.id.nav_part_routes);
        assertEquals("Scan a part route code or use the search", ScreenSteps.dialogText());
        ScreenSteps.pressOk();
        // Seven rows are every part route of the seed data; waiting for all of them keeps later
        // lookups from racing the first load.
        ScreenSteps.waitForRows(main, 7);
        return main;
    }

    /** An external keyboard scanner types into the hidden field one character at a time. */
    private static void wedgeScan(MainActivity main, String code) {
        EditText field = main.findViewById(R.id.etHideEntryTextForScan);
        // Each character is appended on its own, with 5 ms of looper time between keys. The last
        // key is followed by 150 ms, so any per-key handling and any delay the screen applies
        // after the last key have run before the caller checks the result.
        for (char c : code.toCharArray()) {
            field.append(String.valueOf(c));
            ScreenSteps.idleFor(5);
        }
        ScreenSteps.idleFor(150);
    }

    private static int icon(Activity activity, int id) {
        // Reads the resource the drawable was created from, so icons are compared by id rather
        // than by pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
