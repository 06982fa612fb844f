/*
 * Holds four SIM identity strings, fixed at construction, and exports them as an Android Bundle
 * keyed by the field names. toString builds that Bundle and returns its string form.
 */
package sim.info;

import android.os.Bundle;

public class SimCardInfo {

    public final String iccid;

    public final String imsi;

    /**
     * 移动 （mcc+mnc）
     */
    public final String mccmnc;

    public final String line1Number;

    public SimCardInfo(String iccid, String imsi, String mccmnc, String line1Number) {
        this.iccid = iccid;
        this.imsi = imsi;
        this.mccmnc = mccmnc;
        this.line1Number = line1Number;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("iccid", iccid);
        bundle.putString("imsi", imsi);
        bundle.putString("mccmnc", mccmnc);
        bundle.putString("line1Number", line1Number);
        return bundle;
    }

    @Override
    public String toString() {
        return toBundle().toString();
    }
}
