// A stand-in for the Slack incoming webhook (an outside chat service) that the app's "Send logs" notice posts to.
package com.syrimex.flow.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Answers {@code POST <any base path>/services/...} on the stand-in server: reads the posted JSON message, prints
 * its texts (in the order they stand, one a line) to stdout, keeps them for tests and answers 200 "ok".
 */
public class WebhookStandIn {

    private final List<String> messages = new ArrayList<>();

    void handle(HttpExchange exchange) throws IOException {
        int status;
        String reply;
        JsonElement body = null;
        try {
            body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            // left null: answered as an invalid payload below
        }
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            status = 405;
            reply = "invalid_method";
        } else if (body == null || !body.isJsonObject()) {
            status = 400;
            reply = "invalid_payload";
        } else {
            List<String> texts = new ArrayList<>();
            collectTexts(body, texts);
            String message = String.join("\n", texts);
            System.out.println("Webhook " + exchange.getRequestURI().getPath() + ":\n" + message);
            synchronized (messages) {
                messages.add(message);
            }
            status = 200;
            reply = "ok";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The texts of the messages received so far, oldest first. */
    public List<String> messages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    /** Every string member named "text", at any depth (blocks, their fields, attachments). */
    private static void collectTexts(JsonElement element, List<String> texts) {
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                collectTexts(item, texts);
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> member : element.getAsJsonObject().entrySet()) {
                JsonElement value = member.getValue();
                if (member.getKey().equals("text") && value.isJsonPrimitive()) {
                    texts.add(value.getAsString());
                } else {
                    collectTexts(value, texts);
                }
            }
        }
    }
}
