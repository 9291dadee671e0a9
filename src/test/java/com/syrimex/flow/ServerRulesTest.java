package com.syrimex.flow;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrimex.flow.server.FlowServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules of the stand-in Flow server that the jobs rest on: sessions, paging totals, state changes, licence. */
public class ServerRulesTest {

    private FlowServer server;

    @Before
    public void start() throws IOException {
        server = FlowServer.start(0, Paths.get(FlowServerRule.DATA_FILE));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void sessionPagingAndCountsFollowTheState() throws IOException {
        assertEquals(401, post("pickList", "{\"tokenSession\":\"none\",\"userName\":\"jsmith\"}").get("codeError").getAsInt());
        String token = post("validateUser", "{\"userName\":\"jsmith\",\"password\":\"pass1234\"}").get("tokenSession").getAsString();
        String page = "{\"tokenSession\":\"" + token + "\",\"userName\":\"jsmith\",\"low\":0,\"high\":1,\"allList\":false}";
        JsonObject list = post("pickList", page);
        assertEquals(1, list.getAsJsonArray("data").size());
        int total = list.get("total").getAsInt();
        assertTrue(total > 1);
        String id = list.getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        String cancel = "{\"tokenSession\":\"" + token + "\",\"userName\":\"jsmith\",\"elementId\":\"" + id + "\"}";
        assertTrue(post("cancelElements", cancel).get("success").getAsBoolean());
        assertEquals(total - 1, post("pickList", page).get("total").getAsInt());
        assertFalse(post("cancelElements", cancel).get("success").getAsBoolean());
    }

    @Test
    public void licenceFollowsTheWorkstationButtons() throws IOException {
        assertFalse(post("partsByWorkstation", "{\"workstationId\":1,\"low\":0,\"high\":55}").get("numberExceeded").getAsBoolean());
        assertTrue(post("partsByWorkstation", "{\"workstationId\":2,\"low\":0,\"high\":55}").get("numberExceeded").getAsBoolean());
        assertTrue(post("manualRequestWithLicense", "{\"userName\":\"station1\",\"partRouteId\":504}").get("success").getAsBoolean());
        assertFalse(post("manualRequestWithLicense", "{\"userName\":\"station1\",\"partRouteId\":506}").get("success").getAsBoolean());
    }

    private JsonObject post(String endpoint, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/flow/rest/" + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
