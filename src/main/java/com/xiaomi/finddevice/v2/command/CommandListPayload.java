/*
 * Parses a JSON object with a "commands" array and a "pull-command-delay" in seconds. The result
 * holds each command object as its JSON text, plus the delay in milliseconds.
 */
package com.xiaomi.finddevice.v2.command;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandListPayload {

    public static final String KEY_COMMANDS = "commands";

    public static final String KEY_PULL_COMMAND_DELAY = "pull-command-delay";

    public final List<String> commands;

    public final long fetchDelayMs;

    public CommandListPayload(List<String> commands, long fetchDelayInSec) {
        this.commands = commands;
        // Converts seconds to milliseconds, so a delay of 30 becomes 30000.
        this.fetchDelayMs = fetchDelayInSec * 1000;
    }

    public static CommandListPayload parse(JSONObject payload) throws JSONException {
        JSONArray commandsJson = payload.getJSONArray(KEY_COMMANDS);
        long fetchDelayInSec = payload.getLong(KEY_PULL_COMMAND_DELAY);

        List<String> commands = new ArrayList<>();
        for (int i = 0; i < commandsJson.length(); i++) {
            // Each array element must be a JSON object, otherwise getJSONObject throws
            // JSONException and parse fails as a whole; the object's serialized text is kept
            // rather than the object.
            commands.add(commandsJson.getJSONObject(i).toString());
        }
        return new CommandListPayload(commands, fetchDelayInSec);
    }
}
