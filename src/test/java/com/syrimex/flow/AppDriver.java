package com.syrimex.flow;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrimex.flow.authentication.LoginActivity;
import com.syrimex.flow.home.MainActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app the way a user does: from the launcher to the login screen, typing and pressing
 * Login, and running the main looper until the server's reply was handled.
 */
public final class AppDriver {

    private static final long TIMEOUT_MS = 10_000;

    private AppDriver() {
    }

    /** Starts the launcher MainActivity; without a session it hands on to the login screen, which is returned. */
    public static LoginActivity openLoginFromLauncher() {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        return startNext(launcher, LoginActivity.class);
    }

    /** Types user and password on the login screen, presses Login and waits until the reply was handled. */
    public static void typeAndLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(user);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        waitUntil("the login reply", () -> shadowOf(login).peekNextStartedActivity() != null
                || !texts(login, com.google.android.material.R.id.snackbar_text).isEmpty());
    }

    /** Logs in from the launcher and returns the MainActivity the login screen hands on to. */
    public static MainActivity login(String user, String password) {
        LoginActivity login = openLoginFromLauncher();
        typeAndLogin(login, user, password);
        assertEquals("login failed: " + texts(login, com.google.android.material.R.id.snackbar_text),
                0, texts(login, com.google.android.material.R.id.snackbar_text).size());
        return startNext(login, MainActivity.class);
    }

    /** Builds and shows the activity that {@code from} started last, checking its class. */
    public static <A extends Activity> A startNext(Activity from, Class<A> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        A activity = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    /**
     * On a device Retrofit sees the Dalvik VM and calls back on the main looper; under Robolectric it would call
     * back on OkHttp's threads, where the screens' view updates fail. Sets Retrofit's platform up as on the device;
     * must run before the first Retrofit call of the sandbox (FlowServerRule does it).
     */
    public static void retrofitCallsBackOnMainLooper() throws ReflectiveOperationException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class<?> platform = Class.forName("retrofit2.Platform", true, AppDriver.class.getClassLoader());
            Field executor = platform.getDeclaredField("callbackExecutor");
            executor.setAccessible(true);
            assertNotNull("Retrofit was used in this sandbox before its platform was set up", executor.get(null));
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Runs the main looper until the condition holds; fails after a timeout. A condition that throws (a row not
     * shown yet while a list reloads) counts as not holding yet.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            Throwable last = null;
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (AssertionError | RuntimeException e) {
                last = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what, last);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of the TextViews (not gone) with the given id (any id when 0) in the activity's window. */
    public static List<String> texts(Activity activity, int id) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        if (view instanceof TextView && (id == 0 || view.getId() == id)) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }
}
