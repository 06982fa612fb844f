package app.command;

import response.ResponseSpecResult;

/**
 * Outcome of a synchronous channel request: the parsed response frame, or null when none came
 * back, and the raw response bytes.
 */
public class CommandResult {
    public ResponseSpecResult response;
    public byte[] rawData;
}
