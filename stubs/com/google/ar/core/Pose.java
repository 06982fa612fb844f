// Stand-in for com.google.ar.core.Pose of ARCore (outside code; see Session.java): a position and
// rotation.
package com.google.ar.core;

public class Pose {
    private final float[] mTranslation;
    private final float[] mRotation;

    public Pose(float[] translation, float[] rotation) {
        mTranslation = translation.clone();
        mRotation = rotation.clone();
    }

    public float[] getTranslation() {
        return mTranslation.clone();
    }

    public float[] getRotationQuaternion() {
        return mRotation.clone();
    }
}
