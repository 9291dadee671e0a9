package com.syrimex.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonParser;
import com.syrimex.flow.authentication.LoginActivity;
import com.syrimex.flow.home.MainActivity;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.ui.custom.BottomView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Steps of the delivery and exception screens as a user takes them: the drawer, list rows, bottom-bar
 * buttons, a keyboard-wedge scanner typing into the hidden scan field, and child screens that start
 * for a result and hand it back to their caller with the lifecycle of a device.
 */
final class DeliveryDriver {

    private DeliveryDriver() {
    }

    /**
     * Activities as on a device (Robolectric alone hands on the caller's intent object itself and reads the
     * result at any later time): a started activity gets a copy of the intent made when it is started, and a
     * finishing activity hands back the result set when finish() is first called.
     * Use with @Config(shadows = DeviceActivity.class).
     */
    @Implements(Activity.class)
    public static class DeviceActivity extends ShadowActivity {
        private boolean finished;
        private int code;
        private Intent data;

        @ForType(Activity.class)
        interface Starter {
            @Direct
            void startActivityForResult(Intent intent, int requestCode, Bundle options);
        }

        @Implementation
        protected void startActivityForResult(Intent intent, int requestCode, Bundle options) {
            Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            reflector(Starter.class, realActivity).startActivityForResult(copy, requestCode, options);
        }

        @Implementation
        @Override
        protected void finish() {
            if (!finished) {
                finished = true;
                code = getResultCode();
                data = getResultIntent();
            }
            super.finish();
        }
    }

    /** Logs jsmith in from the launcher and keeps MainActivity's controller, so its lifecycle follows child screens. */
    static ActivityController<MainActivity> login() {
        LoginActivity login = AppDriver.openLoginFromLauncher();
        AppDriver.typeAndLogin(login, "jsmith", "pass1234");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull("login failed", next);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        AppDriver.idle();
        return main;
    }

    /** Taps a drawer item and waits until the screen it opens has shown its list. */
    static Fragment open(MainActivity main, int item) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        AppDriver.idle();
        settle(main);
        return screen(main);
    }

    static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String subtitle(MainActivity main) {
        return ((TextView) main.findViewById(R.id.textViewToolbarSubtitle)).getText().toString();
    }

    /** Waits until the list screen stops saying "please wait", also after the reload its timer starts at once. */
    static void settle(MainActivity main) {
        for (int i = 0; i < 2; i++) {
            AppDriver.waitUntil("the list", () -> !subtitle(main).equals(main.getString(R.string.please_wait)));
            sleep(300);
        }
        AppDriver.waitUntil("the list", () -> !subtitle(main).equals(main.getString(R.string.please_wait)));
    }

    /** The list of a list screen. */
    static RecyclerView list(Fragment screen) {
        return screen.requireView().findViewById(R.id.recyclerViewList);
    }

    /** Waits until the toolbar subtitle says the given text, e.g. that the list is empty. */
    static void waitForSubtitle(MainActivity main, int text) {
        AppDriver.waitUntil(main.getString(text), () -> main.getString(text).equals(subtitle(main)));
    }

    /** Texts of the given view in the list rows, as laid out on a 480x800 screen. */
    static List<String> rows(RecyclerView list, int id) {
        layOut(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    static List<String> rows(Fragment screen, int id) {
        return rows(list(screen), id);
    }

    static void tapRow(RecyclerView list, int position) {
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppDriver.idle();
    }

    private static void layOut(View view) {
        AppDriver.idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** The bottom-bar button with the given action, or null when the bar has none. */
    static ImageView button(View root, int action) {
        BottomView bar = find(root, BottomView.class);
        assertNotNull("no bottom bar", bar);
        return bar.getBottomViewWithAction(action);
    }

    static ImageView button(Activity activity, int action) {
        return button(activity.getWindow().getDecorView(), action);
    }

    /** The actions of the shown bottom-bar buttons, in order. */
    static List<Integer> buttons(View root) {
        BottomView bar = find(root, BottomView.class);
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            collectTags(bar.getChildAt(i), out);
        }
        return out;
    }

    private static void collectTags(View view, List<Integer> out) {
        if (view instanceof ImageView && view.getVisibility() == View.VISIBLE && view.getTag() instanceof Integer) {
            out.add((Integer) view.getTag());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTags(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static void press(View root, int action) {
        button(root, action).performClick();
        AppDriver.idle();
    }

    static void press(Activity activity, int action) {
        press(activity.getWindow().getDecorView(), action);
    }

    private static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A keyboard-wedge scanner types the code into the focused hidden scan field; the screen reads it 100 ms later. */
    static void scan(Activity screen, String code) {
        EditText field = screen.findViewById(R.id.etHideEntryTextForScan);
        field.setText(code);
        advance(150);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the given time pass on the main looper's clock. */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity the caller asked for, the caller going to the background as on a device. */
    static <A extends Activity> ActivityController<A> startFrom(ActivityController<? extends Activity> caller,
                                                                 Class<A> expected) {
        Intent next = shadowOf(caller.get()).getNextStartedActivity();
        assertNotNull(caller.get().getClass().getSimpleName() + " started no activity", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        caller.pause();
        ActivityController<A> child = Robolectric.buildActivity(expected, next).setup();
        caller.stop();
        AppDriver.idle();
        return child;
    }

    /** Starts the activity the caller asked for and waits until it shows the part number. */
    static <A extends Activity> ActivityController<A> startShowing(ActivityController<? extends Activity> caller,
                                                                    Class<A> expected, String partNumber) {
        ActivityController<A> child = startFrom(caller, expected);
        AppDriver.waitUntil(partNumber, () -> text(child.get(), R.id.textViewPartNumber).equals(partNumber));
        return child;
    }

    /** The finished child hands its result to the caller, which comes back to the front. Returns the result code. */
    static int returnTo(ActivityController<? extends Activity> caller, ActivityController<? extends Activity> child) {
        assertTrue(child.get().getClass().getSimpleName() + " did not finish", child.get().isFinishing());
        DeviceActivity result = Shadow.extract(child.get());
        child.pause();
        caller.restart();
        shadowOf(caller.get()).receiveResult(child.get().getIntent(), result.code, result.data);
        caller.resume();
        child.stop().destroy();
        AppDriver.idle();
        return result.code;
    }

    /** Another device of the logged-in user changes the server's state with the app's session; the change must succeed. */
    static void otherDevice(FlowServerRule server, String endpoint, String fields) {
        Context app = RuntimeEnvironment.getApplication();
        String json = "{\"tokenSession\":\"" + PreferencesHelper.getString("PREF_TOKEN_ACCESS", app) + "\",\"userName\":\""
                + PreferencesHelper.getString("username", app) + "\"," + fields + "}";
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/rest/" + endpoint).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(reply, JsonParser.parseString(reply).getAsJsonObject().get("success").getAsBoolean());
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
