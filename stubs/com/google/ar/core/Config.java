// Stand-in for com.google.ar.core.Config of ARCore (outside code; see Session.java): session settings.
package com.google.ar.core;

public class Config {
    public enum LightEstimationMode { DISABLED, AMBIENT_INTENSITY, ENVIRONMENTAL_HDR }

    public enum UpdateMode { BLOCKING, LATEST_CAMERA_IMAGE }

    public enum TextureUpdateMode { BIND_TO_TEXTURE_EXTERNAL_OES, EXPOSE_HARDWARE_BUFFER }

    public enum DepthMode { DISABLED, AUTOMATIC, RAW_DEPTH_ONLY }

    public enum InstantPlacementMode { DISABLED, LOCAL_Y_UP }

    public enum FlashMode { OFF, TORCH }

    /**
     * Only setters exist here, so the stored modes and database can't be read back, whereas
     * ARCore's Config also has a getter for each mode.
     */
    private LightEstimationMode mLightEstimationMode = LightEstimationMode.AMBIENT_INTENSITY;
    private UpdateMode mUpdateMode = UpdateMode.BLOCKING;
    private TextureUpdateMode mTextureUpdateMode = TextureUpdateMode.BIND_TO_TEXTURE_EXTERNAL_OES;
    private DepthMode mDepthMode = DepthMode.DISABLED;
    private InstantPlacementMode mInstantPlacementMode = InstantPlacementMode.DISABLED;
    private FlashMode mFlashMode = FlashMode.OFF;
    private AugmentedImageDatabase mAugmentedImageDatabase;

    public Config setLightEstimationMode(LightEstimationMode mode) {
        mLightEstimationMode = mode;
        return this;
    }

    public Config setUpdateMode(UpdateMode mode) {
        mUpdateMode = mode;
        return this;
    }

    public Config setTextureUpdateMode(TextureUpdateMode mode) {
        mTextureUpdateMode = mode;
        return this;
    }

    public Config setDepthMode(DepthMode mode) {
        mDepthMode = mode;
        return this;
    }

    public Config setInstantPlacementMode(InstantPlacementMode mode) {
        mInstantPlacementMode = mode;
        return this;
    }

    public Config setFlashMode(FlashMode mode) {
        mFlashMode = mode;
        return this;
    }

    public Config setAugmentedImageDatabase(AugmentedImageDatabase database) {
        mAugmentedImageDatabase = database;
        return this;
    }
}
