package config;

/**
 * Platform of the peer a command frame is built for; CmdManager marks the frames it exchanges with
 * an Apple phone over the continuity channel as APPLE.
 */
public enum PlatformType {
    APPLE
}
