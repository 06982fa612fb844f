// Stand-in for propsource.PropSource of the smart-home SDK (outside code): a property store that
// calls back (with 0) once its values can be read.
package propsource;

import app.util4.ValueWatcher;

public interface PropSource {
    void whenReady(boolean dataRequest, ValueWatcher<Integer> callback);
}
