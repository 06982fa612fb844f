// Stand-in for com.google.ar.core.TrackingState of ARCore (outside code; see Session.java).
package com.google.ar.core;

public enum TrackingState {
    TRACKING, PAUSED, STOPPED
}
