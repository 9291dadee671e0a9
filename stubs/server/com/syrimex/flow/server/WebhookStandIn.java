// A stand-in for the Slack incoming webhook (an outside chat service) that the app's "Send logs" notice posts to.
package com.syrimex.flow.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Takes the JSON messages that the stand-in server receives at {@code POST <any base path>/services/...}: prints
 * each message's texts (in the order they stand, one a line) to stdout and keeps them for tests.
 */
public class WebhookStandIn {

    private final List<String> messages = new ArrayList<>();

    /** Takes one posted message; false when the body was not a JSON object. */
    boolean receive(JsonObject body) {
        if (body == null) {
            return false;
        }
        List<String> texts = new ArrayList<>();
        collectTexts(body, texts);
        String message = String.join("\n", texts);
        System.out.println("Webhook message:\n" + message);
        synchronized (messages) {
            messages.add(message);
        }
        return true;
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
