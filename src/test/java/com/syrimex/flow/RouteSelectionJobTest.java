/*
 * Drives the route selection screen end to end: it logs in, opens the screen from the drawer,
 * reads the route type spinner and checks which routes are ticked, then reads the counts popup of
 * the priority chart, switches type, ticks a route, saves it and returns to the assigned view.
 * Each list read goes through waitForRoutes first, because the list is filled after the spinner
 * reports its choice. The other helpers read a row's checkbox, the spinner's type names and a
 * view's text.
 */
package com.syrimex.flow;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrimex.flow.home.MainActivity;
import com.syrimex.flow.model.RouteType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Route selection (issue 6 job 4): route types, assigned and unassigned routes with their chart, saving. */
@RunWith(RobolectricTestRunner.class)
public class RouteSelectionJobTest {

    /**
     * JUnit creates a fresh test instance, and with it a fresh rule, for each test method.
     */
    @Rule
    public FlowServerRule server = new FlowServerRule();

    @Test
    public void checkAndSaveARouteThatTheListsThenShowAssigned() {
        MainActivity main = AppDriver.login("jsmith", "pass1234");
        ScreenSteps.openDrawerItem(main, R.id.nav_route_selection);
        Spinner types = main.findViewById(R.id.spinnerRouteSelection);
        AppDriver.waitUntil("route types", () -> types.getAdapter() != null);
        // Index 0 is the assigned-routes entry, so setSelection(2) below picks Forklift and
        // setSelection(0) returns to the assigned view.
        assertEquals(Arrays.asList("My current assigned routes", "Tugger", "Forklift"), names(types));
        // Under the assigned entry both listed routes are expected to be ticked.
        RecyclerView list = waitForRoutes(main, 2);
        assertEquals(Arrays.asList("Tugger North", "Tugger South"), AppDriver.texts(main, R.id.textViewRoute));
        assertTrue(checked(list, 0) && checked(list, 1));

        // The chart's counts of Tugger North: one overdue, one needed soon, one in exception.
        ScreenSteps.row(list, 0).findViewById(R.id.vPriority).performClick();
        // The popup is read through the shadow application because it lives in its own window,
        // outside the activity's view tree.
        View counts = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("1", text(counts, R.id.textViewOverDue));
        assertEquals("1", text(counts, R.id.textViewNeededSoon));
        assertEquals("1", text(counts, R.id.textViewException));
        shadowOf(main.getApplication()).getLatestPopupWindow().dismiss();

        // setSelection(int) under Robolectric also calls the listener at once, besides the real call on layout.
        types.setSelection(2, false);
        // Both types list two routes, so this wait passes on count alone; the name check that
        // follows confirms the Forklift routes arrived.
        list = waitForRoutes(main, 2);
        assertEquals(Arrays.asList("Forklift Dock", "Forklift Yard"), AppDriver.texts(main, R.id.textViewRoute));
        assertFalse(checked(list, 0) || checked(list, 1));
        // Clicking the whole row, not the checkbox, must tick Forklift Yard at position 1.
        ScreenSteps.row(list, 1).performClick();
        assertTrue(checked(list, 1));

        main.findViewById(R.id.imageViewFirstItem).performClick();
        assertEquals("The route selection will be saved.", ScreenSteps.dialogText());
        ScreenSteps.pressOk();
        list = waitForRoutes(main, 2);
        // After saving, the list reloads with the ticked Forklift Yard first, so the two rows swap
        // positions compared with before.
        assertEquals(Arrays.asList("Forklift Yard", "Forklift Dock"), AppDriver.texts(main, R.id.textViewRoute));
        assertTrue(checked(list, 0));
        assertFalse(checked(list, 1));
        assertNull(ScreenSteps.toast());

        types.setSelection(0, false);
        // The assigned view grows from two routes to three: the two Tugger routes plus the newly
        // saved Forklift Yard, ticked at position 2.
        list = waitForRoutes(main, 3);
        assertEquals(Arrays.asList("Tugger North", "Tugger South", "Forklift Yard"), AppDriver.texts(main, R.id.textViewRoute));
        assertTrue(checked(list, 2));
    }

    /** Waits until the chosen type's routes are listed (the spinner reports its choice on layout). */
    private static RecyclerView waitForRoutes(MainActivity main, int count) {
        RecyclerView list = main.findViewById(R.id.recyclerViewList);
        // Each poll advances the main looper 20 ms so that layout-time selection and delayed list
        // updates run. The adapter is read without a null check, so the list must already have
        // one.
        AppDriver.waitUntil(count + " routes", () -> {
            ScreenSteps.idleFor(20);
            return list.getAdapter().getItemCount() == count;
        });
        return list;
    }

    /**
     * row() lays the list out first so that a view holder exists for the position.
     */
    private static boolean checked(RecyclerView list, int position) {
        return ((CheckBox) ScreenSteps.row(list, position).findViewById(R.id.checkboxRouteSelection)).isChecked();
    }

    private static List<String> names(Spinner spinner) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Collects getName() of each item in adapter order, and every item must be a
            // RouteType.
            out.add(((RouteType) spinner.getAdapter().getItem(i)).getName());
        }
        return out;
    }

    /**
     * Also used on the popup's content view, whose ids are not in the activity.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
