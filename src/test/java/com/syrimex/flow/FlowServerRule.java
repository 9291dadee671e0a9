package com.syrimex.flow;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.server.FlowServer;
import com.syrimex.flow.server.WebhookStandIn;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in Flow server (stubs/server) in-process on a free port with the seed data file,
 * points the app at it through its own setting (pref base_url, stored as the settings screen does)
 * and stops it after the test. Use as {@code @Rule public FlowServerRule server = new FlowServerRule();}
 * in a Robolectric test.
 */
public class FlowServerRule extends ExternalResource {

    public static final String DATA_FILE = "stubs/server/flow-data.json";

    private FlowServer server;
    /** Screens still in front; paused after the test, so their timed refreshes stop as on a device. */
    private final List<Activity> resumed = new ArrayList<>();
    private final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityResumed(Activity activity) { resumed.add(activity); }
        @Override public void onActivityPaused(Activity activity) { resumed.remove(activity); }
        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    };

    @Override
    protected void before() throws Throwable {
        AppDriver.retrofitCallsBackOnMainLooper();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker);
        // A device in the server's network: Wi-Fi connected with internet access (NetworkHelper reads the type name and capabilities).
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        server = FlowServer.start(0, Paths.get(DATA_FILE));
        PreferencesHelper.putString("base_url", url(), RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        // Replies to calls still in flight reach their screens now, while the server is up, not a later test.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            AppDriver.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        for (Activity activity : new ArrayList<>(resumed)) {
            new Instrumentation().callActivityOnPause(activity);
        }
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(tracker);
        server.stop();
    }

    /** Stops the server and starts a fresh one (no sessions) on the same port, as a server restart does. */
    public void restart() throws java.io.IOException {
        int port = server.port();
        server.stop();
        server = FlowServer.start(port, Paths.get(DATA_FILE));
    }

    /** The webhook stand-in that the server answers for under its own address. */
    public WebhookStandIn webhook() {
        return server.webhook();
    }

    /** The server address as a user types it in the settings screen. */
    public String url() {
        return "http://127.0.0.1:" + server.port() + "/flow";
    }
}
