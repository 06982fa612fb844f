// Stand-in for com.google.ar.core.CameraConfig of ARCore (outside code; see Session.java).
package com.google.ar.core;

public class CameraConfig {
    public enum TargetFps { TARGET_FPS_30, TARGET_FPS_60 }

    public enum FacingDirection { BACK, FRONT }
}
