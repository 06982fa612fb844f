// Stand-in for the AIDL parcelable vendor.xiaomi.hardware.aidl.mtdservice.MTServiceResult of the
// phone's TrustZone HAL: a result code and the bytes read.
package vendor.xiaomi.hardware.aidl.mtdservice;

public class MTServiceResult {
    public int code;
    public byte[] buf;
}
