/*
 * Callback that MapEventManager runs on the main thread when a resume event is posted.
 */
package com.xiaomi.finddevice.ui.v2map;

public interface MapResumeListener {

    /**
     * 地图恢复
     */
    void onMapResume();

}
