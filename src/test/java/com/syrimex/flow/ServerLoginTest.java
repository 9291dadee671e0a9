/*
 * Logs in through the launcher and checks the home screen against the server that FlowServerRule
 * runs. The modules a user may use decide which home tiles appear and in what order. A wrong
 * password leaves the server's own error in a snackbar and starts no next screen.
 */
package com.syrimex.flow;

import android.app.Activity;

import com.syrimex.flow.authentication.LoginActivity;
import com.syrimex.flow.home.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login from the launcher against the stand-in Flow server with the users of its data file. */
@RunWith(RobolectricTestRunner.class)
public class ServerLoginTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own FlowServerRule.
     */
    @Rule
    public FlowServerRule server = new FlowServerRule();

    @Test
    public void userWithAllModulesSeesEveryTile() {
        MainActivity main = AppDriver.login("jsmith", "pass1234");
        // List equality compares item by item, so the tiles must appear in exactly this order,
        // with log off last.
        assertEquals(strings(main, R.string.assets, R.string.part_routes, R.string.route_selection,
                R.string.scan_to_pick, R.string.material_pick, R.string.material_delivery, R.string.exceptions,
                R.string.logoff), tiles(main));
    }

    @Test
    public void userWithFewerModulesSeesFewerTiles() {
        MainActivity main = AppDriver.login("mlopez", "pass5678");
        assertEquals(strings(main, R.string.assets, R.string.part_routes, R.string.material_pick, R.string.logoff),
                tiles(main));
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        LoginActivity login = AppDriver.openLoginFromLauncher();
        AppDriver.typeAndLogin(login, "jsmith", "wrong123");
        assertTrue(AppDriver.texts(login, com.google.android.material.R.id.snackbar_text)
                .contains("Invalid user name or password"));
        // A null next activity means the refused login never moved on to the home screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static List<String> tiles(MainActivity main) {
        // Reads every text view with the tile-name id in the home screen, in view order.
        return AppDriver.texts(main, R.id.textViewHomeName);
    }

    /**
     * Resolves the expected labels through the activity's resources, so they match whatever text
     * the app itself shows for those ids.
     */
    private static List<String> strings(Activity activity, int... ids) {
        String[] out = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            out[i] = activity.getString(ids[i]);
        }
        return Arrays.asList(out);
    }
}
