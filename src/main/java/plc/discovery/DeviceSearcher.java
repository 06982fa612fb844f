package plc.discovery;

/**
 * What a search for a newly configured device looks for: the gateway's MAC, the device's did, the
 * bind key it was given and its model (each may be null).
 */
public class DeviceSearcher {
    public String mac;
    public String did;
    public String bindKey;
    public String model;

    public DeviceSearcher(String mac, String did, String bindKey, String model) {
        update(mac, did, bindKey, model);
    }

    public void update(String mac, String did, String bindKey, String model) {
        this.mac = mac;
        this.did = did;
        this.bindKey = bindKey;
        this.model = model;
    }
}
