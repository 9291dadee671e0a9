/*
 * Drives whole session jobs from the launcher: login and its field checks, the server address
 * screen, home and drawer navigation, the end of a session by log off, by inactivity or by a dead
 * token, and the app settings screen that sends log files. Each test starts from a fresh
 * FlowServerRule and reads stored state through PreferencesHelper against the Robolectric
 * application. The private helpers type into fields, press buttons, open drawer items and then
 * idle the main looper, because the app posts its screen changes there. Text searches walk the
 * view tree, so assertions follow what is on screen rather than internal fields.
 */
package com.syrimex.flow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.syrimex.flow.app_settings.AppSettingsFragment;
import com.syrimex.flow.assets.AssetsFragment;
import com.syrimex.flow.authentication.LoginActivity;
import com.syrimex.flow.delivery.MaterialDeliveryFragment;
import com.syrimex.flow.exceptions.ExceptionsFragment;
import com.syrimex.flow.home.HomeFragment;
import com.syrimex.flow.home.MainActivity;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.instrumentation.SlackWebhookUtils;
import com.syrimex.flow.logs.LogsManager;
import com.syrimex.flow.partroute.PartRoutesFragment;
import com.syrimex.flow.pick.PickFragment;
import com.syrimex.flow.route.RouteSelectionFragment;
import com.syrimex.flow.scan.ScanToPickFragment;
import com.syrimex.flow.settings.SettingsActivity;
import com.syrimex.flow.ui.parts_management.PartsMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: login, server settings, home and drawer, session end, app settings and logs, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    /**
     * A new instance per test, so a login or token never carries over between tests.
     */
    @Rule
    public FlowServerRule server = new FlowServerRule();

    /**
     * The same application context that the app's preferences are stored under, so reads here see
     * what the screens wrote.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    // ---- 1 start and login ----

    @Test
    public void loginStoresTheSessionAndTheNextStartSkipsLogin() {
        // A full login must leave the user name, a non-empty token and the per-user settings from
        // the server's reply in the preferences.
        AppDriver.login("jsmith", "pass1234");
        assertEquals("jsmith", PreferencesHelper.getString("username", app));
        assertFalse(PreferencesHelper.getString("PREF_TOKEN_ACCESS", app).isEmpty());
        assertEquals("1T", PreferencesHelper.getString(PreferencesHelper.PREF_LOTNUMBER_PREFIX, app));
        assertTrue(PreferencesHelper.getBoolean("materialPickValidationActive", app));
        assertEquals("smart", PreferencesHelper.getString("scanProcessType", app));
        // Building MainActivity again with the stored session must neither start another activity
        // nor finish, which shows that the login step is skipped.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    @Test
    public void loginChecksTheFieldsBeforeAskingTheServer() {
        LoginActivity login = AppDriver.openLoginFromLauncher();
        // A lone space counts as an empty user name: the email input layout shows field_required,
        // and the check runs before any request is sent.
        type(login, R.id.editTextEmail, " ");
        type(login, R.id.editTextPassword, "pass1234");
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals(login.getString(R.string.field_required),
                ((TextInputLayout) login.findViewById(R.id.textInputEmail)).getError().toString());
        // Each refused pair must leave its own message as the newest snackbar text. last() is used
        // because snackbars from earlier tries may still be in the tree.
        assertLoginRefused(login, "js", "pass1234", R.string.username_too_short);
        assertLoginRefused(login, "jsmith", "pass-1234", R.string.username_too_short);
        // A three-letter password padded with spaces is still refused as too short.
        assertLoginRefused(login, "jsmith", " abc ", R.string.password_short);
        // Enter in the password field submits too
        type(login, R.id.editTextPassword, "abc");
        // An Enter key release in the password field has to submit the form just as the button
        // does.
        login.findViewById(R.id.editTextPassword).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppDriver.idle();
        assertEquals(login.getString(R.string.password_short), last(AppDriver.texts(login, com.google.android.material.R.id.snackbar_text)));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void noServerAtTheAddressShowsTheConnectionMessage() throws IOException {
        // Points the stored address at a local port with nothing listening on it, so the login
        // request fails to connect.
        String dead = deadAddress();
        PreferencesHelper.putString("base_url", dead, app);
        LoginActivity login = AppDriver.openLoginFromLauncher();
        AppDriver.typeAndLogin(login, "jsmith", "pass1234");
        assertEquals(login.getString(R.string.failed_to_connect) + " \"" + dead + "\", " + login.getString(R.string.please_try_again),
                last(AppDriver.texts(login, com.google.android.material.R.id.snackbar_text)));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ---- 2 server settings ----

    @Test
    public void setupSavesANewServerAddressAndLeadsToLogin() {
        PreferencesHelper.clear(app); // a fresh install: no address stored yet
        // openSettings below relies on the login screen opening the server settings for the
        // special setup credentials.
        LoginActivity login = AppDriver.openLoginFromLauncher();
        SettingsActivity settings = openSettings(login);
        type(settings, R.id.editTextServerAddress, server.url());
        // Validation is asynchronous; on success the validate button's background must switch to
        // the check-circle drawable.
        validate(settings, R.string.server_validate_successful);
        assertEquals(R.drawable.ic_check_circle_black_24dp,
                shadowOf(settings.findViewById(R.id.btn_validate_server).getBackground()).getCreatedFromResId());
        // Saving 15 minutes must store both the address and 15 as inactivity_time, show the saved
        // toast, and close the settings so that login follows.
        save(settings, "15");
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.server_address_saved)));
        assertEquals(server.url(), PreferencesHelper.getString("base_url", app));
        assertEquals(15, PreferencesHelper.getInt("inactivity_time", app));
        assertTrue(settings.isFinishing());
        // A login on the login screen that follows must reach the home screen through the newly
        // saved address.
        login = AppDriver.startNext(settings, LoginActivity.class);
        AppDriver.typeAndLogin(login, "jsmith", "pass1234");
        AppDriver.startNext(login, MainActivity.class);
    }

    @Test
    public void settingsRefuseANonWebAddressAndTellAnAddressWithoutServer() throws IOException {
        SettingsActivity settings = openSettings(AppDriver.openLoginFromLauncher());
        // The address field opens filled with the stored address.
        assertEquals(server.url(), ((EditText) settings.findViewById(R.id.editTextServerAddress)).getText().toString());
        // A well-formed http address with no server behind it fails validation with
        // invalid_server.
        type(settings, R.id.editTextServerAddress, deadAddress());
        validate(settings, R.string.invalid_server);
        // A non-http scheme is refused at save time: the toast appears, the stored address stays
        // the same and the screen stays open.
        type(settings, R.id.editTextServerAddress, "ftp://127.0.0.1/flow");
        save(settings, "15");
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.address_server_is_invalid)));
        assertEquals(server.url(), PreferencesHelper.getString("base_url", app));
        assertFalse(settings.isFinishing());
        // the same address again: stored, but no new login
        type(settings, R.id.editTextServerAddress, server.url());
        // An empty minutes field stores the default of 90. Saving the same address closes the
        // screen but starts no login, because the session is not affected.
        save(settings, "");
        assertEquals(90, PreferencesHelper.getInt("inactivity_time", app));
        assertTrue(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());
        // more minutes than an int holds: saved with the default too, as for an empty field
        save(settings, "99999999999");
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647), so it cannot be read as an
        // int and the default of 90 is stored instead.
        assertEquals(90, PreferencesHelper.getInt("inactivity_time", app));
        assertEquals(server.url(), PreferencesHelper.getString("base_url", app));
    }

    // ---- 3 home and drawer ----

    @Test
    public void drawerOpensEachScreenInTheFrameAndLogOffEndsTheSession() {
        MainActivity main = AppDriver.login("jsmith", "pass1234");
        // LinkedHashMap keeps insertion order, so the screens open in this sequence and the loop
        // ends back on HomeFragment.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.nav_assets, AssetsFragment.class);
        screens.put(R.id.nav_part_routes, PartRoutesFragment.class);
        screens.put(R.id.nav_route_selection, RouteSelectionFragment.class);
        screens.put(R.id.nav_material_pick, PickFragment.class);
        screens.put(R.id.nav_scan_to_pick, ScanToPickFragment.class);
        screens.put(R.id.nav_material_delivery, MaterialDeliveryFragment.class);
        screens.put(R.id.nav_exceptions, ExceptionsFragment.class);
        screens.put(R.id.nav_settings, AppSettingsFragment.class);
        screens.put(R.id.nav_home, HomeFragment.class);
        // Each drawer item must replace the fragment in content_frame with its own screen class.
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            drawer(main, screen.getKey());
            assertEquals(screen.getValue(), frame(main).getClass());
        }
        // The parts mode entry is in the toolbar's options menu, not in the drawer, and it opens a
        // separate activity.
        Menu options = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(options.findItem(R.id.menu_parts_mode));
        options.performIdentifierAction(R.id.menu_parts_mode, 0);
        assertEquals(PartsMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // back with the drawer open closes the drawer (its animation needs drawing) instead of going back a screen
        assertTrue(main.getSupportFragmentManager().getBackStackEntryCount() > 1);
        ((androidx.drawerlayout.widget.DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(androidx.core.view.GravityCompat.START, false);
        // Back is pressed with the drawer open, which must close the drawer rather than pop the
        // back stack. The back stack holds more than one entry at this point, so a pop would
        // change the screen.
        main.onBackPressed();
        AppDriver.idle();
        assertEquals(HomeFragment.class, frame(main).getClass());
        assertFalse(main.isFinishing());

        // Log off finishes the activity and clears the session: the token becomes empty and the
        // stored user name reads as the text "null".
        drawer(main, R.id.nav_logoff);
        assertTrue(main.isFinishing());
        assertEquals("null", PreferencesHelper.getString("username", app));
        assertEquals("", PreferencesHelper.getString("PREF_TOKEN_ACCESS", app));
        // The login screen must follow log off, and a fresh start from the launcher must land on
        // login again.
        AppDriver.startNext(main, LoginActivity.class);
        AppDriver.openLoginFromLauncher();
    }

    @Test
    public void drawerFollowsThePermissionsAndATileOpensItsScreen() {
        // This user has fewer modules, so the drawer must hide the items for modules the user
        // lacks.
        MainActivity main = AppDriver.login("mlopez", "pass5678");
        List<Integer> visible = new ArrayList<>();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Collects the visible item ids in menu order, for an ordered comparison below.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                visible.add(menu.getItem(i).getItemId());
            }
        }
        assertEquals(List.of(R.id.nav_home, R.id.nav_assets, R.id.nav_part_routes, R.id.nav_material_pick,
                R.id.nav_settings, R.id.nav_logoff), visible);
        // The tile's label is found by its text. Its ancestors are then climbed to the first view
        // with a click listener, because the label itself is not the clickable view.
        View tile = withText(frame(main).getView(), main.getString(R.string.part_routes));
        while (!tile.hasOnClickListeners()) {
            tile = (View) tile.getParent();
        }
        // Tapping the tile must show the same fragment that the drawer item would show.
        tile.performClick();
        AppDriver.idle();
        assertEquals(PartRoutesFragment.class, frame(main).getClass());
    }

    // ---- 4 session end ----

    @Test
    public void inactivityInTheBackgroundEndsTheSessionAfterTheStoredMinutes() {
        // a first session builds the timer with the default minutes
        MainActivity first = AppDriver.login("jsmith", "pass1234");
        // The first session is logged off so that the minutes saved below take effect in the next
        // session's timer.
        drawer(first, R.id.nav_logoff);
        LoginActivity login = AppDriver.startNext(first, LoginActivity.class);
        SettingsActivity settings = openSettings(login);
        // Stores 1 minute of inactivity through the settings screen, which opens from the current
        // login screen.
        save(settings, "1");
        AppDriver.typeAndLogin(login, "jsmith", "pass1234");
        Intent next = shadowOf(login).getNextStartedActivity();
        // The home activity is built from the intent the login started, then paused and stopped to
        // put it in the background.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        main.pause().stop();
        // 50 seconds of looper time is less than the 60-second limit, so the session is still
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertFalse(main.get().isFinishing());
        // Another 11 seconds brings the total to 61 seconds, past the limit, so the activity
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(main.get().isFinishing());
        login = AppDriver.openLoginFromLauncher();

        // 40000 minutes, more milliseconds than an int holds: the session does not end at once
        PreferencesHelper.putInt("inactivity_time", 40000, app);
        // 40000 minutes × 60000 ms is 2,400,000,000 ms, which is above Integer.MAX_VALUE; one
        // minute in the background must not end this session.
        AppDriver.typeAndLogin(login, "jsmith", "pass1234");
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void aDeadTokenShowsSessionExpiredAndLeadsToLogin() throws IOException {
        MainActivity main = AppDriver.login("jsmith", "pass1234");
        // After server.restart() the token from the earlier login counts as dead, so the next
        // request made by route selection is answered as an expired session.
        server.restart();
        drawer(main, R.id.nav_route_selection);
        // The dialog shows once the failed reply arrives; by then the stored token is already
        // cleared, before the user confirms.
        AppDriver.waitUntil("the session dialog", () -> dialogWith(main.getString(R.string.session_has_expired)) != null);
        assertEquals("", PreferencesHelper.getString("PREF_TOKEN_ACCESS", app));
        AlertDialog dialog = (AlertDialog) dialogWith(main.getString(R.string.session_has_expired));
        // Confirming the dialog finishes the home screen and hands on to login.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(main.isFinishing());
        AppDriver.startNext(main, LoginActivity.class);
    }

    // ---- 5 app settings and logs ----

    @Test
    public void appSettingsStoreTheTimeToPickAndSendTheDaysLogs() throws Exception {
        PreferencesHelper.clear(app); // a fresh install: the first saved address turns debug mode (log files) on
        // openSettings is reached from the launcher's login screen; saving an address with empty
        // minutes then leads back to login.
        SettingsActivity settings = openSettings(AppDriver.openLoginFromLauncher());
        type(settings, R.id.editTextServerAddress, server.url());
        save(settings, "");
        LoginActivity login = AppDriver.startNext(settings, LoginActivity.class);
        AppDriver.typeAndLogin(login, "jsmith", "pass1234");
        MainActivity main = AppDriver.startNext(login, MainActivity.class);
        drawer(main, R.id.nav_settings);
        AppSettingsFragment fragment = (AppSettingsFragment) frame(main);

        // The summary shows the stored value with an "s" appended; with nothing stored it shows
        // 3s.
        ListPreference time = fragment.findPreference("PREF_TIME_TO_NAVIGATE_TO_PICK");
        assertEquals("3s", time.getSummary().toString());
        // callChangeListener returning true means the preference accepts the choice. setValue then
        // stores "10", which is read back below as a plain string and as the summary 10s.
        assertTrue(time.callChangeListener("10")); // as the list dialog does on a choice
        time.setValue("10");
        assertEquals("10s", time.getSummary().toString());
        assertEquals("10", PreferencesHelper.getString("PREF_TIME_TO_NAVIGATE_TO_PICK", app));

        // The upload destination is a directory under the temp dir named by device model and user.
        // It is emptied first so that exactly one file can be counted after the send.
        File bucket = new File(System.getProperty("java.io.tmpdir"), "firebase-storage/flow_logs/" + android.os.Build.MODEL + "-jsmith");
        File[] old = bucket.listFiles();
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        // LogsManager's output file is created here only for its parent directory, which is
        // checked below for leftover zip files.
        File logs = new File(LogsManager.getInstance(app).getOutputFile(""));
        // Points the webhook at the local server, which records each message it receives.
        PreferencesHelper.putString(SlackWebhookUtils.PREF_WEBHOOK_BASE_URL, server.url() + "/", app);
        fragment.findPreference("PREF_SEND_LOGS_TO_ANALYZE").performClick();
        // getFileDir() names the day's log file that the send must include.
        File dayLog = new File(LogsManager.getInstance(app).getFileDir());
        // the 1.1 s the app waits before zipping: the log lines reach the day's file
        AppDriver.waitUntil("the log file", () -> read(dayLog).contains("APP CODE: 75"));
        // Advances the main looper past the 1.1 s delay, so that the zipping and the upload run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        AppDriver.waitUntil("the sent message", () -> dialogWith(main.getString(R.string.all_logs_have_been_sent)) != null);

        // Only one archive is uploaded, and it must hold the day's log under flow_logs/ with the
        // line written before the send.
        File[] uploaded = bucket.listFiles();
        assertEquals(1, uploaded.length);
        try (ZipFile zip = new ZipFile(uploaded[0])) {
            ZipEntry entry = zip.getEntry("flow_logs/" + dayLog.getName());
            assertNotNull(entry);
            assertTrue(new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8).contains("APP CODE: 75"));
        }
        // No .zip file may remain in the logs directory once the upload is done.
        assertEquals(0, logs.getParentFile().listFiles((dir, name) -> name.endsWith(".zip")).length);
        // the notice with the user and the uploaded file's link reached the webhook
        AppDriver.waitUntil("the webhook notice", () -> !server.webhook().messages().isEmpty());
        // The first webhook message must name the user and carry the uploaded file's URI in the
        // <uri|download> link form.
        String notice = server.webhook().messages().get(0);
        assertTrue(notice, notice.contains("*User:*\njsmith") && notice.contains("<" + android.net.Uri.fromFile(uploaded[0]) + "|download>"));

        // sent again and the screen turns (the activity is rebuilt) before the zip: the logs still go
        fragment.findPreference("PREF_SEND_LOGS_TO_ANALYZE").performClick();
        // Recreating the activity between the click and the 1.1 s delay must not stop the send; a
        // second webhook message proves it.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        AppDriver.waitUntil("the second notice", () -> server.webhook().messages().size() == 2);
    }

    // ---- helpers ----

    private static SettingsActivity openSettings(LoginActivity login) {
        // Logging in as setup/none opens SettingsActivity instead of home; this is the only way
        // these tests reach the server settings.
        AppDriver.typeAndLogin(login, "setup", "none");
        return AppDriver.startNext(login, SettingsActivity.class);
    }

    /**
     * The server check replies asynchronously, so this waits for a snackbar with the expected
     * message.
     */
    private static void validate(SettingsActivity settings, int message) {
        settings.findViewById(R.id.btn_validate_server).performClick();
        AppDriver.waitUntil("the server check", () -> AppDriver.texts(settings, com.google.android.material.R.id.snackbar_text)
                .contains(settings.getString(message)));
    }

    /**
     * Types the minutes first, because the save button reads both fields. An empty string tests
     * the default of 90.
     */
    private static void save(SettingsActivity settings, String minutes) {
        type(settings, R.id.editTextInactivityTime, minutes);
        settings.findViewById(R.id.buttonSaveServerAddress).performClick();
        AppDriver.idle();
    }

    /**
     * Fills both fields and submits, then requires the newest snackbar text to equal the expected
     * message.
     */
    private static void assertLoginRefused(LoginActivity login, String user, String password, int message) {
        type(login, R.id.editTextEmail, user);
        type(login, R.id.editTextPassword, password);
        login.findViewById(R.id.buttonLogin).performClick();
        AppDriver.idle();
        assertEquals(login.getString(message), last(AppDriver.texts(login, com.google.android.material.R.id.snackbar_text)));
    }

    /**
     * Sets the field text directly, as if the user had typed the whole value at once.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Acts as a tap on a drawer item; idling lets the posted fragment transaction and drawer
     * actions run.
     */
    private static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        AppDriver.idle();
    }

    /**
     * The fragment currently shown in content_frame, or null if none is there.
     */
    private static Fragment frame(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Returns null for an empty list, so a comparison with an expected message fails the assertion
     * rather than throwing.
     */
    private static String last(List<String> texts) {
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    /**
     * Binds port 0 to get a free port and closes it before returning, so a connect to the address
     * is refused unless something else takes the port.
     */
    private static String deadAddress() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/flow";
        }
    }

    /**
     * Returns "" when the file does not exist yet or cannot be read, so a polling wait simply
     * tries again.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** The showing dialog with a text view that reads the text, or null. */
    private static Dialog dialogWith(String text) {
        // Checks isShowing because dismissed dialogs stay in Robolectric's list of shown dialogs.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && withText(dialog.getWindow().getDecorView(), text) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text content equals
     * the given string; contentEquals compares characters, whatever the CharSequence type.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
