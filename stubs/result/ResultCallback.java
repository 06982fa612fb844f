// Stand-in for result.ResultCallback of the smart-home/IoT SDK (outside code the tree lacks): the
// two-way callback its asynchronous calls answer through, a result or an error. The provisioning
// interface (provision.core.Provisioner), the config flow and the BLE providers take it.
package result;

public interface ResultCallback<R, E> {
    void onSuccess(R result);

    void onFailure(E error);
}
