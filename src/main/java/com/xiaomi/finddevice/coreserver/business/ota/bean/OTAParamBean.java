/*
 * Carries the Android context, the spec request, the target device and a progress value through
 * the OTA chain. The mission hands it to the beacon task. The beacon task resets progress to 0 and
 * passes the same object to its delayed finish.
 */
package com.xiaomi.finddevice.coreserver.business.ota.bean;

import android.content.Context;

import com.xiaomi.finddevice.protocol.FDevice;

import protocol.spec.RequestSpecParams;

public class OTAParamBean {

    public Context mContext;
    public RequestSpecParams params;
    public FDevice fDevice;
    /**
     * Progress already reached when the OTA task starts; OTATask uses it as the floor for its
     * scaled progress reports.
     */
    private int progress;

    public OTAParamBean(Context context,
                        RequestSpecParams params,
                        FDevice fDevice,
                        int progress) {
        mContext = context;
        this.params = params;
        this.fDevice = fDevice;
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public String toString() {
        // Prints -1 as the command type when params is null, and leaves out the context and
        // progress.
        return "OpenMiBeaconBean{" +
                "params commandType=" + (params != null ? params.getCommandType() : -1) +
                ", fDevice=" + fDevice +
                '}';
    }
}
