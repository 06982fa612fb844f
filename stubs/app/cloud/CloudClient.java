// Stand-in for app.cloud.CloudClient of the sign-in (account) SDK (outside code): the client that
// sends the signed-in account's requests to one service (sid) of the account server. Keeps the
// context and the sid; the requests themselves are made by SnsServerApi.
package app.cloud;

import android.content.Context;

public class CloudClient {
    public final Context context;
    public final String sid;

    private CloudClient(Context context, String sid) {
        this.context = context;
        this.sid = sid;
    }

    public static CloudClient getInstance(Context context, String sid) {
        return new CloudClient(context.getApplicationContext() != null ? context.getApplicationContext() : context, sid);
    }
}
