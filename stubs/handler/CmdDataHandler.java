// Stand-in for handler.CmdDataHandler, the queued-command record of the BLE pipe layer, whose
// package has no file in this tree. Written from its only user, ble2.PipeConnection: one command
// waiting to be sent over a pipe, with its request id (nonce modulo 10^9), the target component
// bits, the request parameters, the debug flag and the result callback.
package handler;

import androidx.annotation.NonNull;

import callback.CommandCallback2;
import protocol.spec.RequestSpecParams;

public class CmdDataHandler {
    private final int requestId;
    private final int target;
    private final RequestSpecParams params;
    private final boolean debug;
    private final CommandCallback2 callback;

    public CmdDataHandler(int requestId, int target, RequestSpecParams params, boolean debug,
                          CommandCallback2 callback) {
        this.requestId = requestId;
        this.target = target;
        this.params = params;
        this.debug = debug;
        this.callback = callback;
    }

    public int getRequestId() {
        return requestId;
    }

    /** The component bits the command is meant for. */
    public int getTarget() {
        return target;
    }

    /**
     * The component the reply is looked up by; the pipe creates components under the target id
     * it was asked for, so this is the target.
     */
    public int getComponentId() {
        return target;
    }

    public RequestSpecParams getParams() {
        return params;
    }

    public boolean isDebug() {
        return debug;
    }

    public CommandCallback2 getCallback() {
        return callback;
    }

    /** Request id, command type and target, for the queue's log lines. */
    public String getKey() {
        return requestId + "_" + (params == null ? null : params.getCommandType()) + "_" + target;
    }

    /**
     * The same request queued again: same request id (the nonce the request was built with) for
     * the same target.
     */
    public boolean isSameCommand(CmdDataHandler other) {
        return other != null && other.requestId == requestId && other.target == target;
    }

    @NonNull
    @Override
    public String toString() {
        return "CmdDataHandler{requestId=" + requestId + ", key=" + getKey() + ", debug=" + debug + "}";
    }
}
