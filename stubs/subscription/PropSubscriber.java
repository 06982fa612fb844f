// Stand-in for subscription.PropSubscriber of the smart-home SDK (outside code): told the new values
// of the properties a device subscription delivers.
package subscription;

import org.json.JSONArray;

public interface PropSubscriber {
    void onSubscribedValueChanged(String did, String siid, JSONArray prop);
}
