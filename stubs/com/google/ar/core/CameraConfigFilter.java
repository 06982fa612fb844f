// Stand-in for com.google.ar.core.CameraConfigFilter of ARCore (outside code; see Session.java).
package com.google.ar.core;

import java.util.EnumSet;

public class CameraConfigFilter {
    private EnumSet<CameraConfig.TargetFps> mTargetFps = EnumSet.allOf(CameraConfig.TargetFps.class);
    private CameraConfig.FacingDirection mFacingDirection = CameraConfig.FacingDirection.BACK;

    /**
     * The session argument is ignored here, whereas ARCore ties the filter to the session it is
     * given.
     */
    public CameraConfigFilter(Session session) {
    }

    public CameraConfigFilter setTargetFps(EnumSet<CameraConfig.TargetFps> fps) {
        mTargetFps = fps;
        return this;
    }

    public CameraConfigFilter setFacingDirection(CameraConfig.FacingDirection direction) {
        mFacingDirection = direction;
        return this;
    }
}
