// Stand-in for common.ListenerRegistry of a library the tree lacks (outside code): the binder
// callbacks registered by clients, dropped when their process dies; broadcast, register,
// unregister and kill come from the host's RemoteCallbackList.
package common;

import android.os.IInterface;
import android.os.RemoteCallbackList;

public class ListenerRegistry<E extends IInterface> extends RemoteCallbackList<E> {
}
