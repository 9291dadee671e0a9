/*
 * Checks that the login and the pick list are answered by RestFlow's interceptors while no server
 * listens, and that once they are cleared the next pick-list call goes to the network and fails.
 * Setup stores a base URL on a port that is closed again before the test runs, so any call the
 * interceptors don't answer cannot connect. Teardown clears the interceptors through RestFlow's
 * static method, so a later test in the same run does not start in mock mode.
 */
package com.syrimex.flow;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.syrimex.flow.home.MainActivity;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.rest.RestFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Mock mode: with RestFlow's interceptors attached the bundled JSON files answer, no server is reached. */
@RunWith(RobolectricTestRunner.class)
public class MockModeTest {

    @Before
    public void pointAtAClosedPort() throws Exception {
        // Set up before any request is made, so the replies are delivered where the AppDriver
        // waits below can process them.
        AppDriver.retrofitCallsBackOnMainLooper();
        int port;
        // Binding port 0 lets the system choose a free port; try-with-resources closes the socket
        // at once, so nothing listens on the port written into the URL.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The app reads its server address from this preference, so from here on every call that
        // leaves the app meets a closed port.
        PreferencesHelper.putString("base_url", "http://127.0.0.1:" + port + "/flow", RuntimeEnvironment.getApplication());
    }

    @After
    public void endMockMode() {
        RestFlow.clearInterceptors();
    }

    @Test
    public void loginAndPickListAnswerFromBundledJsonUntilCleared() {
        Application app = RuntimeEnvironment.getApplication();
        // Attached before login so that the login request is also answered from the bundled JSON.
        RestFlow.attachAllInterceptors(app);
        MainActivity main = AppDriver.login("demo", "demo1234");
        assertEquals("demo", PreferencesHelper.getString("username", app));
        // This token could only come from the bundled login reply, because the stored address has
        // no server behind it.
        assertEquals("mock-session-0001", PreferencesHelper.getString("PREF_TOKEN_ACCESS", app));

        open(main, R.id.nav_material_pick);
        // The wait ends once the adapter reports three rows, the size of the bundled list.
        AppDriver.waitUntil("the pick list", () -> pickRows(main) == 3);
        assertTrue(AppDriver.texts(main, R.id.textViewPartNumber).contains("10-4471"));

        // Ended: the next pick list goes to the (closed) server.
        RestFlow.clearInterceptors();
        // Switching away and back makes the app load the pick list again, this time without the
        // interceptors.
        open(main, R.id.nav_home);
        open(main, R.id.nav_material_pick);
        // The connection to the closed port fails, and the app shows its generic error toast.
        AppDriver.waitUntil("the failed call", () -> ShadowToast.showedToast(main.getString(R.string.unexpected_error_happened)));
        // No earlier mock rows are left after the failed load.
        assertEquals(0, pickRows(main));
    }

    private static void open(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        AppDriver.idle();
    }

    private static int pickRows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.content_frame).findViewById(R.id.recyclerViewList);
        // A list whose adapter is not set yet counts as zero rows, so a wait can poll before the
        // fragment has loaded.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
