package com.syrimex.flow;

import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.server.FlowServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

/**
 * Starts the stand-in Flow server (stubs/server) in-process on a free port with the seed data file,
 * points the app at it through its own setting (pref base_url, stored as the settings screen does)
 * and stops it after the test. Use as {@code @Rule public FlowServerRule server = new FlowServerRule();}
 * in a Robolectric test.
 */
public class FlowServerRule extends ExternalResource {

    public static final String DATA_FILE = "stubs/server/flow-data.json";

    private FlowServer server;

    @Override
    protected void before() throws Throwable {
        AppDriver.retrofitCallsBackOnMainLooper();
        server = FlowServer.start(0, Paths.get(DATA_FILE));
        PreferencesHelper.putString("base_url", url(), RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The server address as a user types it in the settings screen. */
    public String url() {
        return "http://127.0.0.1:" + server.port() + "/flow";
    }
}
