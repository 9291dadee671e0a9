/*
 * Exercises the parts-management mode from the login screen's parts button through its settings
 * screen and its parts table, against the server of FlowServerRule. All tests share one
 * PartsMainActivity controller, which openPartsModeFirstTime sets. On the first start the table
 * opens the settings, and the table is paused and stopped while they are shown; save restarts and
 * resumes it after the settings finish. Tests that need other server data start a second server on
 * a changed copy of the seed file through serveChangedData and point the app's base URL at it; the
 * teardown stops that server. Image dates are read straight from the app's Rush ORM table of
 * ImageCache rows.
 */
package com.syrimex.flow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrimex.flow.authentication.LoginActivity;
import com.syrimex.flow.instrumentation.parts_management.PreferencesHelper;
import com.syrimex.flow.model.parts_management.ImageCache;
import com.syrimex.flow.server.FlowServer;
import com.syrimex.flow.ui.parts_management.PartsMainActivity;
import com.syrimex.flow.ui.parts_management.PartsSettingsActivity;
import com.syrimex.flow.ui.parts_management.fragments.Theme2Fragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Consumer;

import co.uk.rushorm.core.RushSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parts-management mode (issue 10), entered by the login screen's parts button, against the stand-in Flow server:
 * workstation 1 "Line 1 Cell A" holds part routes 1001-1003 (one waiting request each) within its licence of 4
 * buttons; workstation 2 holds 4 part routes on a licence of 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class PartsManagementTest {

    /**
     * JUnit creates this rule anew for every test; its seed data gives the workstations, licences
     * and counts asserted below.
     */
    @Rule
    public FlowServerRule server = new FlowServerRule();
    /**
     * Holds the changed data files; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by openPartsModeFirstTime and driven through its lifecycle by save and by the tests that
     * close or restart the table.
     */
    private ActivityController<PartsMainActivity> main;
    /**
     * Set only by serveChangedData and otherwise null, which is why the teardown checks it.
     */
    private FlowServer changedServer;

    @After
    public void stopChangedServer() {
        if (changedServer != null) {
            changedServer.stop();
        }
    }

    // ---- 1. workstation login ----

    @Test
    public void workstationLoginStoresTheAccountAndUnlocksEditing() {
        // On the first start of the mode the configuration area stays hidden until a login
        // succeeds.
        PartsSettingsActivity settings = openPartsModeFirstTime();
        assertEquals(View.GONE, settings.findViewById(R.id.container_config).getVisibility());

        logIn(settings, "station1", "stat1234");

        // The account name and its permission string rwx are stored as soon as the login reply is
        // handled.
        assertEquals("station1", pref(PreferencesHelper.PREF_USERNAME));
        assertEquals("rwx", pref(PreferencesHelper.PREF_PERMISSIONS));
        // the licensed buttons of both workstations of the data file: 4 + 2
        assertEquals(6, PreferencesHelper.getLong(context, PreferencesHelper.PREF_NUMBER_OF_BUTTONS));
        // A successful login shows the configuration and enables saving and every workstation and
        // display control.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.container_config).getVisibility());
        assertTrue(saveItem(settings).isVisible());
        for (int id : new int[]{R.id.sp_workstations, R.id.v_prev, R.id.v_next, R.id.tv_render_mode}) {
            assertTrue(settings.findViewById(id).isEnabled());
        }
        // The login area is only gone after one second of main-looper time, so it is hidden after
        // a delay rather than at once.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, settings.findViewById(R.id.container_auth).getVisibility());
    }

    @Test
    public void workstationLoginChecksItsFieldsAndShowsAFailure() {
        PartsSettingsActivity settings = openPartsModeFirstTime();
        EditText user = settings.findViewById(R.id.et_username);
        EditText password = settings.findViewById(R.id.et_password);

        // Each field is checked on the screen in turn: an empty user, an empty password, then
        // either field below the minimum length.
        typeLogin(settings, "", "stat1234");
        assertEquals(settings.getString(R.string.username_cannot_be_empty), String.valueOf(user.getError()));
        typeLogin(settings, "station1", "");
        assertEquals(settings.getString(R.string.password_cannot_be_empty), String.valueOf(password.getError()));
        // The user field's error is cleared once that field is valid, so only the failing field
        // shows one.
        assertNull(user.getError());
        // Three characters are too short for either field, while the eight-character values used
        // elsewhere pass.
        typeLogin(settings, "sta", "stat1234");
        assertEquals(settings.getString(R.string.text_is_too_short), String.valueOf(user.getError()));
        typeLogin(settings, "station1", "sta");
        assertEquals(settings.getString(R.string.text_is_too_short), String.valueOf(password.getError()));
        // No progress dialog was ever shown, so none of the four attempts sent a request.
        assertNull("no request is sent while a field is wrong", ShadowDialog.getLatestDialog());

        // A well-formed wrong password does reach the server. The failure keeps the configuration
        // hidden and stores no permissions.
        logIn(settings, "station1", "wrong123");
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.username_and_or_password_is_incorrect)));
        assertEquals(View.GONE, settings.findViewById(R.id.container_config).getVisibility());
        assertEquals("", pref(PreferencesHelper.PREF_PERMISSIONS));
    }

    @Test
    public void readOnlyAccountCannotEditTheSettings() {
        PartsSettingsActivity settings = openPartsModeFirstTime();
        // The viewer account gets the permission string r.
        logIn(settings, "viewer1", "view1234");

        assertEquals("r", pref(PreferencesHelper.PREF_PERMISSIONS));
        // A read-only account still sees the configuration, but gets a toast, no save item and
        // disabled editing controls.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.container_config).getVisibility());
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.your_account_not_has_permission_to_edit)));
        assertFalse(saveItem(settings).isVisible());
        for (int id : new int[]{R.id.sp_workstations, R.id.v_prev, R.id.v_next, R.id.tv_render_mode}) {
            assertFalse(settings.findViewById(id).isEnabled());
        }
    }

    // ---- 2. parts settings ----

    @Test
    public void settingsChooseWorkstationThemeAndDisplayOptionsAndSaveThem() {
        // A fixed Android ID makes the device line predictable; IP and MAC depend on the machine
        // running the test, so only their labels are checked.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        PartsSettingsActivity settings = openPartsModeFirstTime();
        String deviceInfo = text(settings, R.id.tv_device_info);
        assertTrue(deviceInfo, deviceInfo.startsWith("Device ID: a1b2c3d4\nIP: ") && deviceInfo.contains("\nMAC: "));

        logIn(settings, "station1", "stat1234");
        Spinner workstations = settings.findViewById(R.id.sp_workstations);
        // Both workstations of the seed file are offered, in this order.
        assertEquals(Arrays.asList("Line 1 Cell A", "Line 2 Cell B"), items(workstations));
        // the configuration named workstation 1 as none was stored
        assertEquals(0, workstations.getSelectedItemPosition());
        // Workstation 1 has three part routes within its four licensed buttons, so all three
        // appear in the preview.
        AppDriver.waitUntil("the parts of workstation 1", () -> previewCount(settings) == 3);
        assertTrue(AppDriver.texts(settings, R.id.tv_part).contains("BR-1020-A"));

        // Next moves the spinner to workstation 2. Its four part routes exceed its licence of two,
        // so the preview shows the licence message instead of parts.
        settings.findViewById(R.id.v_next).performClick();
        assertEquals("Line 2 Cell B", workstations.getSelectedItem());
        AppDriver.waitUntil("the licence message of workstation 2", () -> AppDriver.texts(settings, R.id.textViewEmptyView)
                .contains(settings.getString(R.string.exceeded_number_of_buttons_of_the_licence)));
        settings.findViewById(R.id.v_prev).performClick();
        assertEquals("Line 1 Cell A", workstations.getSelectedItem());
        AppDriver.waitUntil("the parts of workstation 1 again", () -> AppDriver.texts(settings, R.id.tv_part).contains("BR-1020-A"));

        chooseTheme(settings, R.id.rbTheme2);
        assertEquals(settings.getString(R.string.theme2), text(settings, R.id.tv_theme));
        // Starting from number, description and image all on, the first two clicks turn number and
        // description off. A cell would then have no name, so OK is refused, the dialog stays
        // open, and the stored part-number option keeps its earlier true value.
        settings.findViewById(R.id.tv_render_mode).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        renderOption(options, "Part number").performClick();
        renderOption(options, "Smart description").performClick();
        options.findViewById(android.R.id.button1).performClick();
        assertTrue("a cell must name its part by number or description", options.isShowing());
        assertTrue(PreferencesHelper.getBoolean(context, PreferencesHelper.PREF_RENDER_PART_NUMBER));
        // Description back on and image off: OK now closes the dialog, and the summary lists only
        // the options left on.
        renderOption(options, "Smart description").performClick();
        renderOption(options, "Image").performClick();
        options.findViewById(android.R.id.button1).performClick();
        assertFalse(options.isShowing());
        AppDriver.idle();
        assertEquals("Smart description, Calls, Elapsed time", text(settings, R.id.tv_render_mode));

        // Saving stores workstation 1, theme 2, and the number and image options off. The table
        // then comes back built from them.
        PartsMainActivity table = save(settings);
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.configuration_saved_successfully)));
        assertEquals(1, PreferencesHelper.getLong(context, PreferencesHelper.PREF_WORKSTATION_ID));
        assertEquals(2, PreferencesHelper.getLong(context, PreferencesHelper.PREF_THEME));
        assertFalse(PreferencesHelper.getBoolean(context, PreferencesHelper.PREF_RENDER_IMAGE));
        assertFalse(PreferencesHelper.getBoolean(context, PreferencesHelper.PREF_RENDER_PART_NUMBER));
        // the table follows the saved settings: a numbered row (theme 2) of descriptions without numbers or images
        assertEquals("Workstation: Line 1 Cell A", text(table, R.id.tv_workstation));
        assertTrue(table.getSupportFragmentManager().findFragmentById(R.id.containerTheme) instanceof Theme2Fragment);
        // Theme 2 puts the three parts into one numbered row, so exactly one row counter shows 1.
        AppDriver.waitUntil("the numbered row", () -> cells(table).size() == 3);
        assertEquals(Arrays.asList("1"), AppDriver.texts(table, R.id.tv_row_counter));
        assertEquals(Arrays.asList("Brake bracket", "Hex bolt M8", "Washer 8 mm"),
                AppDriver.texts(table, R.id.tvPartSmartDescription));
        for (View cell : cells(table)) {
            assertEquals(View.GONE, cell.findViewById(R.id.tv_part_number).getVisibility());
            assertEquals(View.GONE, cell.findViewById(R.id.iv_part_image).getVisibility());
            // requested, not picked yet
            assertEquals(0xFFFFF59D, ((ColorDrawable) cell.findViewById(R.id.v_color_notify).getBackground()).getColor());
        }
    }

    @Test
    public void savingWithoutAWorkstationSaysNoneIsSelected() throws IOException {
        // An empty workstation array leaves the spinner with no entries after login.
        serveChangedData(data -> data.add("workstations", new JsonArray()));
        PartsSettingsActivity settings = openPartsModeFirstTime();
        logIn(settings, "station1", "stat1234");
        assertEquals(0, ((Spinner) settings.findViewById(R.id.sp_workstations)).getCount());

        // Saving with nothing selected is refused: the settings stay open, and the stored
        // workstation id stays at the getter's 0.
        toolbar(settings).getMenu().performIdentifierAction(R.id.menu_save, 0);

        assertTrue(ShadowToast.showedToast(settings.getString(R.string.no_workstation_selected)));
        assertFalse(settings.isFinishing());
        assertEquals(0, PreferencesHelper.getLong(context, PreferencesHelper.PREF_WORKSTATION_ID));
    }

    // ---- 3. parts table ----

    @Test
    public void partsTableShowsTheWorkstationsPartsAndCachesTheirImages() {
        // Workstation 1 in theme 1, with the display options left as they start.
        PartsMainActivity table = configure(false, R.id.rbTheme1);
        AppDriver.waitUntil("the parts", () -> cells(table).size() == 3);
        // outside demo mode, on a connected device, the status strip shows the connected colour
        assertEquals(table.getResources().getColor(R.color.status_connected),
                ((ColorDrawable) table.findViewById(R.id.container_status).getBackground()).getColor());

        // Cells follow this order, and the untouched options show both the number and the
        // description.
        assertEquals(Arrays.asList("BR-1020-A", "HX-2040-B", "WS-3300"), AppDriver.texts(table, R.id.tv_part_number));
        assertEquals(Arrays.asList("Brake bracket", "Hex bolt M8", "Washer 8 mm"),
                AppDriver.texts(table, R.id.tvPartSmartDescription));
        // Each route has one waiting request and none being picked.
        assertEquals(Arrays.asList("1", "1", "1"), AppDriver.texts(table, R.id.tv_num_requests));
        assertEquals(Arrays.asList("0", "0", "0"), AppDriver.texts(table, R.id.tv_num_pick_requests));
        List<String> timers = AppDriver.texts(table, R.id.tv_timer);
        // the oldest waiting request of each part route: 95, 40 and 5 minutes
        assertTrue(timers.toString(), timers.get(0).startsWith("01:35:") && timers.get(1).startsWith("00:40:")
                && timers.get(2).startsWith("00:05:"));
        // The timers run: a later read differs from the snapshot taken above.
        AppDriver.waitUntil("the timers to tick", () -> !timers.equals(AppDriver.texts(table, R.id.tv_timer)));
        for (View cell : cells(table)) {
            // requested, not picked yet
            assertEquals(0xFFFFBD38, ((CardView) cell.findViewById(R.id.card_view)).getCardBackgroundColor().getDefaultColor());
        }
        // Each image is cached by part id together with the server's update date; the following
        // tests use these dates to tell a changed picture from a kept one.
        AppDriver.waitUntil("the images", () -> cachedImages().size() == 3);
        // The TreeMap sorts by part id, so its string form is stable enough to compare whole.
        assertEquals("{301=1700000001000, 302=1700000002000, 303=1700000003000}", cachedImages().toString());
        for (View cell : cells(table)) {
            assertNotNull(((ImageView) cell.findViewById(R.id.iv_part_image)).getDrawable());
        }
        // the edit item opens the settings again
        toolbar(table).getMenu().performIdentifierAction(R.id.menu_edit, 0);
        assertEquals(PartsSettingsActivity.class.getName(),
                shadowOf(table).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondStartShowsTheImagesFromTheCache() throws IOException {
        // Runs first so that the cache holds all three images before the table is closed.
        PartsMainActivity first = configure(false, R.id.rbTheme1);
        AppDriver.waitUntil("the images", () -> cachedImages().size() == 3);
        // The shared table is destroyed so that the next start is a new one, coming from the
        // launcher.
        main.pause().stop().destroy();
        // the server has lost its images but not changed their dates: only the cache can show them now
        serveChangedData(data -> {
            for (JsonElement part : data.getAsJsonArray("parts")) {
                part.getAsJsonObject().remove("image");
            }
        });

        // Second start from the login screen: the settings are already stored, so the table comes
        // up directly.
        LoginActivity login = AppDriver.openLoginFromLauncher();
        login.findViewById(R.id.btn_parts_management_mode).performClick();
        PartsMainActivity table = AppDriver.startNext(login, PartsMainActivity.class);
        assertNull("the settings open on the first start only", shadowOf(table).getNextStartedActivity());
        AppDriver.waitUntil("the parts", () -> cells(table).size() == 3);
        for (View cell : cells(table)) {
            assertNotNull(((ImageView) cell.findViewById(R.id.iv_part_image)).getDrawable());
        }
        // Loading from a server without images neither dropped nor added a cache entry.
        assertEquals(3, cachedImages().size());
    }

    @Test
    public void changedImagesThatCannotBeShownLeaveNoOldPicture() throws IOException {
        // as on a device, bytes that are no image decode to nothing
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        PartsMainActivity table = configure(false, R.id.rbTheme1);
        AppDriver.waitUntil("the images", () -> cachedImages().size() == 3);
        // Bitmaps of the first load, kept to prove that no changed cell still shows one of them.
        List<Bitmap> oldPictures = new ArrayList<>();
        for (View cell : cells(table)) {
            oldPictures.add(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.iv_part_image)).getDrawable()).getBitmap());
        }
        // a new picture of BR-1020-A whose bytes are no image, and the picture of HX-2040-B taken away
        serveChangedData(data -> {
            JsonArray parts = data.getAsJsonArray("parts");
            // Part 0 gets new bytes that do not decode, and part 1 loses its image. Both get a
            // newer date, 1800000000000 plus their index, so the cache sees them as changed; part
            // 2 keeps its image and date.
            parts.get(0).getAsJsonObject().addProperty("image", "bm90IGFuIGltYWdl");
            parts.get(1).getAsJsonObject().remove("image");
            for (int i = 0; i < 2; i++) {
                parts.get(i).getAsJsonObject().addProperty("imageUpdatedDate", 1800000000000L + i);
            }
        });
        ((SwipeRefreshLayout.OnRefreshListener) table.getSupportFragmentManager()
                .findFragmentById(R.id.containerTheme)).onRefresh();
        // The pulled refresh stored the new dates for 301 and 302, so both changed images were
        // handled even though one cannot be decoded and the other is missing.
        AppDriver.waitUntil("the changed images", () -> cachedImages().get(301L) == 1800000000000L
                && cachedImages().get(302L) == 1800000000001L && cells(table).size() == 3);
        for (String part : Arrays.asList("BR-1020-A", "HX-2040-B")) {
            Drawable shown = ((ImageView) cell(table, part).findViewById(R.id.iv_part_image)).getDrawable();
            // A changed cell may show a placeholder or nothing, but never the bitmap it had
            // before.
            assertFalse(part, shown instanceof BitmapDrawable && oldPictures.contains(((BitmapDrawable) shown).getBitmap()));
        }
        // The unchanged WS-3300 still shows a picture.
        assertNotNull(((ImageView) cell(table, "WS-3300").findViewById(R.id.iv_part_image)).getDrawable());
    }

    @Test
    public void timedRefreshAndPullToRefreshShowTheServersNewCounts() throws IOException {
        PartsMainActivity table = configure(false, R.id.rbTheme1);
        AppDriver.waitUntil("the parts", () -> cells(table).size() == 3);
        assertEquals("1", requests(table, "BR-1020-A"));

        // One more request on route 501, made straight on the server, raises the count shown for
        // BR-1020-A to 2.
        requestElsewhere(501);
        // 130 seconds of looper time is enough for the table's timed refresh to pick up the new
        // count.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(130));
        AppDriver.waitUntil("the timed refresh", () -> cells(table).size() == 3 && "2".equals(requests(table, "BR-1020-A")));
        // The refresh replaces the three cells rather than adding more.
        assertEquals(3, cells(table).size());

        // A third request, this time picked up by a pull. The swipe indicator shows while the call
        // runs and clears when it returns.
        requestElsewhere(501);
        SwipeRefreshLayout swipe = table.findViewById(R.id.swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) table.getSupportFragmentManager()
                .findFragmentById(R.id.containerTheme)).onRefresh();
        assertTrue(swipe.isRefreshing());
        AppDriver.waitUntil("the pulled refresh", () -> cells(table).size() == 3 && "3".equals(requests(table, "BR-1020-A")));
        assertFalse(swipe.isRefreshing());
        assertEquals(3, cells(table).size());
    }

    @Test
    public void licenceExceededShowsTheMessageInPlaceOfTheTable() {
        // Workstation 2 has four routes on a licence of two, so the list is hidden and the empty
        // view carries the licence message.
        PartsMainActivity table = configure(true, R.id.rbTheme1);
        String licence = table.getString(R.string.exceeded_number_of_buttons_of_the_licence);
        AppDriver.waitUntil("the licence message", () -> AppDriver.texts(table, R.id.textViewEmptyView).contains(licence));
        assertEquals(View.GONE, table.findViewById(android.R.id.list).getVisibility());
    }

    @Test
    public void closingTheNumberedTableStopsItsTimer() throws InterruptedException {
        // Theme 2, whose numbered table runs the timer under test.
        PartsMainActivity table = configure(false, R.id.rbTheme2);
        AppDriver.waitUntil("the parts", () -> cells(table).size() == 3);
        TextView timer = cell(table, "BR-1020-A").findViewById(R.id.tv_timer);

        // After destroy, 2.5 seconds of real time and a drained looper must leave the timer text
        // unchanged, which shows the timer stopped together with its table.
        main.pause().stop().destroy();
        AppDriver.idle();
        String shown = timer.getText().toString();
        Thread.sleep(2500);
        AppDriver.idle();
        assertEquals("the closed table's timer ticks on", shown, timer.getText().toString());
    }

    // ---- 4. manual request of a part ----

    @Test
    public void requestingAPartAsksThenShowsTheNewCounts() {
        PartsMainActivity table = configure(false, R.id.rbTheme1);
        AppDriver.waitUntil("the parts", () -> cells(table).size() == 3);

        // A cell click asks for confirmation and shows the part number, route number, location and
        // description.
        cell(table, "BR-1020-A").performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("BR-1020-A", "1001", "Line 1 Cell A", "Brake bracket"), Arrays.asList(
                text(ask, R.id.tv_part_number), text(ask, R.id.tv_part_route_number), text(ask, R.id.tv_location),
                text(ask, R.id.tv_smart_description)));
        ask.findViewById(R.id.btnYes).performClick();
        assertFalse(ask.isShowing());

        // The reply raises the waiting count to 2. The server's toast names the new request 8, and
        // the pick count stays 0.
        AppDriver.waitUntil("the request's reply", () -> cells(table).size() == 3 && "2".equals(requests(table, "BR-1020-A")));
        assertTrue(ShadowToast.showedToast("Request 8 created"));
        assertEquals("0", text(cell(table, "BR-1020-A"), R.id.tv_num_pick_requests));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void declinedAndRefusedRequestsLeaveTheCounts() throws IOException {
        PartsMainActivity table = configure(false, R.id.rbTheme2);
        AppDriver.waitUntil("the parts", () -> cells(table).size() == 3);

        // Toasts counted before any action, so the check below can show that No sent nothing.
        int toasts = ShadowToast.shownToastCount();
        cell(table, "BR-1020-A").performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btnNo).performClick();
        assertFalse(ask.isShowing());

        // the licence of workstation 1 drops to one button after the table was loaded
        serveChangedData(data -> data.getAsJsonArray("workstations").get(0).getAsJsonObject()
                .addProperty("licensedButtons", 1));
        // The table still shows HX-2040-B from the old load, but the changed server allows one
        // button. Route 1002 is refused with the licence text, and its count stays at 1.
        cell(table, "HX-2040-B").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals("No sends nothing", toasts, ShadowToast.shownToastCount());
        AppDriver.waitUntil("the refusal", () -> ShadowToast.shownToastCount() > toasts);
        assertTrue(ShadowToast.showedToast("Workstation Line 1 Cell A is licensed for 1 buttons; part route 1002 is beyond the licence"));
        assertEquals("1", requests(table, "HX-2040-B"));
    }

    @Test
    public void aRequestAnsweredAfterTheScreenWasTurnedOffAndOnLeavesNoDialog() throws InterruptedException {
        PartsMainActivity table = configure(false, R.id.rbTheme1);
        AppDriver.waitUntil("the parts", () -> cells(table).size() == 3);
        // Timer of the first table, kept to check that it stops once that table is rebuilt.
        TextView oldTimer = cell(table, "BR-1020-A").findViewById(R.id.tv_timer);
        cell(table, "BR-1020-A").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // The progress dialog shown while the request is on its way.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // the screen goes off and on before the reply: the table is built anew
        main.pause().stop().restart().resume();
        // Runs the fragment transactions queued by the restart, so the rebuilt table is in place
        // before the wait.
        table.getSupportFragmentManager().executePendingTransactions();
        AppDriver.waitUntil("the new table with the request", () -> cells(table).size() == 3
                && "2".equals(requests(table, "BR-1020-A")));
        // The late reply reaches the new table, and the progress dialog is gone with it.
        assertFalse(progress.isShowing());
        // the old table's timer stopped with it
        String shown = oldTimer.getText().toString();
        Thread.sleep(2500);
        AppDriver.idle();
        assertEquals(shown, oldTimer.getText().toString());
    }

    // ---- 5. demo mode ----

    @Test
    public void demoModeServesTheBundledFilesAndBlocksRequests() throws IOException {
        // nothing answers here: every answer must come from the bundled files
        try (ServerSocket closed = new ServerSocket(0)) {
            // The socket closes when the try ends, leaving a base URL whose port has no listener.
            // It is stored through the app-wide PreferencesHelper, not the parts-mode one imported
            // above.
            com.syrimex.flow.instrumentation.PreferencesHelper.putString("base_url",
                    "http://127.0.0.1:" + closed.getLocalPort() + "/flow", context);
        }
        PartsSettingsActivity first = openPartsModeFirstTime();
        // Turning demo mode on stores the flag and finishes these settings; a new settings screen
        // is started with the item checked.
        toolbar(first).getMenu().performIdentifierAction(R.id.menu_demo_mode, 0);
        assertTrue(first.isFinishing());
        assertTrue(PreferencesHelper.getBoolean(context, PreferencesHelper.PREF_DEMO_MODE));
        PartsSettingsActivity settings = AppDriver.startNext(first, PartsSettingsActivity.class);
        assertTrue(toolbar(settings).getMenu().findItem(R.id.menu_demo_mode).isChecked());

        // Demo mode fills in the user name demo, and logging in then reads the bundled files.
        assertEquals("demo", text(settings, R.id.et_username));
        settings.findViewById(R.id.btn_login).performClick();
        AppDriver.waitUntil("the demo login", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The two workstations come from the bundled files.
        assertEquals(Arrays.asList("Line 1 / Station 3", "Line 1 / Station 4"),
                items(settings.findViewById(R.id.sp_workstations)));
        AppDriver.waitUntil("the demo parts", () -> previewCount(settings) == 3);
        // the demo configuration names workstation 1
        assertEquals(1, PreferencesHelper.getLong(context, PreferencesHelper.PREF_WORKSTATION_ID));
        chooseTheme(settings, R.id.rbTheme2);
        PartsMainActivity table = save(settings);

        // The table shows DEMO where the device information would be.
        assertEquals("DEMO", text(table, R.id.tv_device_info));
        AppDriver.waitUntil("the demo table", () -> cells(table).size() == 3);
        // The bundled image is cached under part id 11, just like a served one.
        AppDriver.waitUntil("the demo image", () -> cachedImages().containsKey(11L));
        // once all rows fit no page 2 is asked for, so the file's rows appear once
        assertEquals(Arrays.asList("10-4471", "22-1180", "31-0057"), AppDriver.texts(table, R.id.tv_part_number));

        cell(table, "10-4471").performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btnYes).performClick();
        // In demo mode the request is blocked on the device with a toast, and the confirmation
        // stays open.
        assertTrue(ShadowToast.showedToast(table.getString(R.string.please_disable_demo_mode)));
        assertTrue(ask.isShowing());
    }

    // ---- helpers ----

    /** The login screen's parts button; the mode's first start opens its settings, which are returned. */
    private PartsSettingsActivity openPartsModeFirstTime() {
        // Starts from the launcher, as a user would.
        LoginActivity login = AppDriver.openLoginFromLauncher();
        login.findViewById(R.id.btn_parts_management_mode).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PartsMainActivity.class.getName(), next.getComponent().getClassName());
        // setup creates, starts and resumes the table, which on this first start launches the
        // settings.
        main = Robolectric.buildActivity(PartsMainActivity.class, next).setup();
        PartsSettingsActivity settings = AppDriver.startNext(main.get(), PartsSettingsActivity.class);
        // Paused and stopped as if the settings covered it; save later restarts and resumes it.
        main.pause().stop();
        return settings;
    }

    /** Logs in as station1 on the first start, picks workstation 1 (or 2) and the theme, saves and returns the table. */
    private PartsMainActivity configure(boolean secondWorkstation, int themeButton) {
        PartsSettingsActivity settings = openPartsModeFirstTime();
        logIn(settings, "station1", "stat1234");
        if (secondWorkstation) {
            // Next on the spinner moves from workstation 1 to workstation 2.
            settings.findViewById(R.id.v_next).performClick();
        }
        chooseTheme(settings, themeButton);
        return save(settings);
    }

    /** Save in the settings: they close and the table screen comes back. */
    private PartsMainActivity save(PartsSettingsActivity settings) {
        toolbar(settings).getMenu().performIdentifierAction(R.id.menu_save, 0);
        // If saving is refused the settings stay open, and the message then carries the latest
        // toast to explain why.
        assertTrue("the settings were not saved: " + ShadowToast.getTextOfLatestToast(), settings.isFinishing());
        // The table is brought back as if the settings had closed; the idle runs the work that
        // follows its resume.
        main.restart().resume();
        AppDriver.idle();
        return main.get();
    }

    private static void typeLogin(PartsSettingsActivity settings, String user, String password) {
        ((EditText) settings.findViewById(R.id.et_username)).setText(user);
        ((EditText) settings.findViewById(R.id.et_password)).setText(password);
        // The login button checks both fields first and sends a request only if they pass.
        settings.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in on the settings and waits until the login, configuration and workstation replies were handled. */
    private static void logIn(PartsSettingsActivity settings, String user, String password) {
        typeLogin(settings, user, password);
        // The login keeps its progress dialog open until the login, configuration and workstation
        // replies are handled, so waiting for it to close waits for all three.
        AppDriver.waitUntil("the workstation login", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void chooseTheme(PartsSettingsActivity settings, int themeButton) {
        settings.findViewById(R.id.tv_theme).performClick();
        // The theme dialog is the latest one shown, and its radio button with the given id is
        // clicked.
        ShadowDialog.getLatestDialog().findViewById(themeButton).performClick();
    }

    private static CheckedTextView renderOption(Dialog dialog, String name) {
        // Idling first lets the option list lay out its rows. Only laid-out children are searched,
        // and a missing name fails the test.
        AppDriver.idle();
        RecyclerView list = dialog.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckedTextView option = list.getChildAt(i).findViewById(R.id.ctv_render_item);
            // contentEquals compares against the CharSequence that getText returns.
            if (name.contentEquals(option.getText())) {
                return option;
            }
        }
        throw new AssertionError("no option " + name);
    }

    /** Starts a second server on the seed data changed by {@code change} and points the app at it. */
    private void serveChangedData(Consumer<JsonObject> change) throws IOException {
        // The seed is read fresh from FlowServerRule's file, so each change starts from the
        // original data and not from an earlier change.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(FlowServerRule.DATA_FILE)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        // TemporaryFolder.newFile fails if the name already exists, so this helper can run once
        // per test.
        Path file = folder.newFile("flow-data.json").toPath();
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server take a free port; keeping it in changedServer lets the teardown
        // stop it.
        changedServer = FlowServer.start(0, file);
        // From here on the app talks to the changed server; the rule's server keeps running with
        // the original data.
        com.syrimex.flow.instrumentation.PreferencesHelper.putString("base_url",
                "http://127.0.0.1:" + changedServer.port() + "/flow", context);
    }

    /** Another station requests the part route, straight on the server. */
    private void requestElsewhere(long partRouteId) throws IOException {
        // Posts straight to the rule's server, bypassing the app, as a second station would.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/rest/manualRequestWithLicense")
                .openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"userName\":\"viewer1\",\"partRouteId\":" + partRouteId + "}").getBytes(StandardCharsets.UTF_8));
        }
        // 200 means the server accepted the request; the table only learns of it on its next
        // refresh.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    /**
     * Maps part id to last-updated date, with the ids sorted by the TreeMap.
     */
    private static TreeMap<Long, Long> cachedImages() {
        TreeMap<Long, Long> dates = new TreeMap<>();
        for (ImageCache image : new RushSearch().find(ImageCache.class)) {
            dates.put(image.getPartId(), image.getLastUpdated());
        }
        return dates;
    }

    private String pref(String key) {
        // The parts-mode PreferencesHelper, not the app-wide one used for the base URL.
        return PreferencesHelper.getString(context, key);
    }

    private static Toolbar toolbar(Activity activity) {
        return activity.findViewById(R.id.toolbar);
    }

    private static android.view.MenuItem saveItem(PartsSettingsActivity settings) {
        return toolbar(settings).getMenu().findItem(R.id.menu_save);
    }

    private static int previewCount(PartsSettingsActivity settings) {
        // Row count of the settings preview list for the chosen workstation.
        return ((RecyclerView) settings.findViewById(android.R.id.list)).getAdapter().getItemCount();
    }

    private static List<String> items(Spinner spinner) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            out.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return out;
    }

    /** The part cells the table shows. */
    private static List<View> cells(AppCompatActivity table) {
        List<View> out = new ArrayList<>();
        ViewGroup list = table.findViewById(android.R.id.list);
        // Only children holding a part-number view count as cells, which skips any other child
        // view of the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_part_number) != null) {
                out.add(list.getChildAt(i));
            }
        }
        return out;
    }

    private static View cell(AppCompatActivity table, String partNumber) {
        for (View cell : cells(table)) {
            // Looks a cell up by the part number it shows and fails the test if none shows it.
            if (partNumber.equals(text(cell, R.id.tv_part_number))) {
                return cell;
            }
        }
        throw new AssertionError("no cell " + partNumber);
    }

    private static String requests(AppCompatActivity table, String partNumber) {
        // The count of waiting requests shown in that part's cell.
        return text(cell(table, partNumber), R.id.tv_num_requests);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
