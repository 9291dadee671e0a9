/*
 * Starts the app for a manual look. The server address is stored in base_url from the flow.server
 * system property, the launcher MainActivity is built, and if it starts another activity, that one
 * is built with its intent. Once the main looper is idle, the visible texts of the screen are
 * printed, and the window is laid out at 480×800 and drawn into a PNG. Native graphics mode is
 * used so that the drawing produces real pixels.
 */
package com.syrimex.flow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.flow.home.MainActivity;
import com.syrimex.flow.instrumentation.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its host does (README): mvn -q test -Dtest=StartApp -Dflow.server=http://127.0.0.1:8080/
 * Stores the address through the app's own base_url setting, starts the manifest's launcher activity, follows the
 * activity it hands on to, prints the texts the screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // When flow.server is not set, the address defaults to a local server on port 8080.
        PreferencesHelper.putString("base_url", System.getProperty("flow.server", "http://127.0.0.1:8080/flow"), RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A null intent means MainActivity kept the screen itself, for example with a stored
        // session; otherwise the started activity's class is loaded by name and built with that
        // intent.
        if (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Runs the main-looper tasks the screens posted, so the printed texts and the drawing show
        // their final state.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // EXACTLY specs force a 480×800 layout, the same size as the bitmap, whatever the view
        // would prefer.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Prints the text, or else the hint in brackets so that empty input fields still show
            // what they ask for.
            if (text != null && text.length() > 0) System.out.println("  " + text);
            else if (hint != null && hint.length() > 0) System.out.println("  [" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
