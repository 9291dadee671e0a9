// A stand-in for the Flow REST server (which can't be had here): JDK HttpServer + Gson, state seeded from a JSON data file.
package com.syrimex.flow.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers {@code POST <any base path>/rest/<endpoint>} with JSON computed by {@link FlowState}.
 * Beside it, {@code POST <any base path>/services/...} reaches the webhook stand-in ({@link WebhookStandIn}).
 * Binds 127.0.0.1 only.
 */
public class FlowServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final FlowState state;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final WebhookStandIn webhook = new WebhookStandIn();

    private FlowServer(HttpServer http, ExecutorService executor, FlowState state) {
        this.http = http;
        this.executor = executor;
        this.state = state;
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static FlowServer start(int port, Path dataFile) throws IOException {
        FlowState state = FlowState.load(dataFile);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4);
        FlowServer server = new FlowServer(http, executor, state);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The webhook stand-in that this server answers for. */
    public WebhookStandIn webhook() {
        return webhook;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().contains("/services/")) {
            // Slack's answers: "ok", or "invalid_payload" for a body that is not a JSON object.
            boolean received = webhook.receive(readBody(exchange.getRequestBody()));
            send(exchange, received ? 200 : 400, "text/plain", received ? "ok" : "invalid_payload");
            return;
        }
        if ("HEAD".equalsIgnoreCase(exchange.getRequestMethod()) && !exchange.getRequestURI().getPath().contains("/rest/")) {
            // The web app's own pages: the app's server settings check the address with HEAD and want 200.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        int status;
        JsonObject reply;
        try {
            String path = exchange.getRequestURI().getPath();
            int at = path.lastIndexOf("/rest/");
            if (at < 0) {
                status = 404;
                reply = FlowState.fail("Not a REST path: " + path);
            } else if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                status = 405;
                reply = FlowState.fail("Only POST is answered");
            } else {
                JsonObject body = readBody(exchange.getRequestBody());
                if (body == null) {
                    status = 400;
                    reply = FlowState.fail("The request body is not a JSON object");
                } else {
                    synchronized (state) {
                        reply = state.handle(path.substring(at + "/rest/".length()), body);
                    }
                    status = reply == null ? 404 : reply.has("codeError") ? reply.get("codeError").getAsInt() : 200;
                    if (reply == null) {
                        reply = FlowState.fail("Unknown endpoint: " + path);
                    }
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            reply = FlowState.fail("Server error: " + e);
        }
        send(exchange, status, "application/json", gson.toJson(reply));
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject readBody(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** args: [port, default 8080] [data file, default stubs/server/flow-data.json] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/flow-data.json");
        FlowServer server = start(port, data);
        System.out.println("Flow server on http://127.0.0.1:" + server.port() + "/flow (data " + data + "), webhook on http://127.0.0.1:" + server.port() + "/");
    }
}
