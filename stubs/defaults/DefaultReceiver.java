// Stand-in for defaults.DefaultReceiver of the sign-in (account) SDK (outside code): the SDK's own
// receiver of account broadcasts. The SDK is not here, so it handles nothing.
package defaults;

import android.content.Context;
import android.content.Intent;

public class DefaultReceiver {
    public void onReceive(Context context, Intent intent) {
    }
}
