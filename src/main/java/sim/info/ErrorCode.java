package sim.info;

/**
 * Error kinds carried by app.chain.OperationException (which uses the constant's name as the
 * default message). No constant is named by the code yet.
 */
public enum ErrorCode {
}
