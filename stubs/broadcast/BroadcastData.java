// Stand-in for broadcast.BroadcastData, the broadcast record of the device pipe-layer SDK (an
// obfuscated package with no file in the tree; also imported as bean.BroadcastData and
// bledata.BroadcastData, pointed here): the last BLE broadcast seen from one component of a device.
package broadcast;

public class BroadcastData {
    public final String address;
    public final String eid;
    public final Long lastUpdateTime;
    public final Integer componentId;

    public BroadcastData(String address, String eid, Long lastUpdateTime, Integer componentId) {
        this.address = address;
        this.eid = eid;
        this.lastUpdateTime = lastUpdateTime;
        this.componentId = componentId;
    }

    @Override
    public String toString() {
        return "BroadcastData{address=" + address + ", eid=" + eid + ", lastUpdateTime=" + lastUpdateTime
                + ", componentId=" + componentId + '}';
    }
}
