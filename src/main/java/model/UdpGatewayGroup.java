package model;

import java.util.HashMap;
import java.util.Map;

import com.xiaomi.smarthome.udp.UdpGatewayBean;

/**
 * The gateways of one model found on the local network, by MAC.
 */
public class UdpGatewayGroup {
    private final String model;
    private final Map<String, UdpGatewayBean> gateways;

    public UdpGatewayGroup(String model, Map<String, UdpGatewayBean> gateways) {
        this.model = model;
        this.gateways = gateways;
    }

    public String getModel() {
        return model;
    }

    /** The live map of the group's gateways by MAC. */
    public Map<String, UdpGatewayBean> getGateways() {
        return gateways;
    }

    /** A group of the same model over a new map holding the same gateways. */
    public UdpGatewayGroup copy() {
        return new UdpGatewayGroup(model, new HashMap<>(gateways));
    }
}
