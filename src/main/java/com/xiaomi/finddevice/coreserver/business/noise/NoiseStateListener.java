/*
 * Callbacks for one noise message id: start with duration, finish, and error code.
 */
package com.xiaomi.finddevice.coreserver.business.noise;

public interface NoiseStateListener {
    void onStartNoise(String noiseMsgId, long duration);
    void onFinishNoise(String noiseMsgId);
    void onNoiseError(String noiseMsgId, int errorCode);
}
