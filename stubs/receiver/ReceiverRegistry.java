// Stand-in for receiver.ReceiverRegistry of the sign-in (account) SDK (outside code): where the SDK's
// account-broadcast receivers are registered. Keeps them.
package receiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import defaults.DefaultReceiver;

public class ReceiverRegistry {
    private static final List<DefaultReceiver> RECEIVERS = new CopyOnWriteArrayList<>();

    public static void register(DefaultReceiver receiver) {
        if (receiver != null && !RECEIVERS.contains(receiver)) {
            RECEIVERS.add(receiver);
        }
    }

    public static List<DefaultReceiver> getReceivers() {
        return RECEIVERS;
    }
}
