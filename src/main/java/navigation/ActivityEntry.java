package navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import miuix.navigator.NavigatorApi;

/**
 * Represents an activity navigation entry which contains the context, intent, and optional
 * extras to navigate to an activity.
 */
public class ActivityEntry extends NavEntry {
    public final Context context;
    /**
     * Null until setExtras is called. It is passed as the options argument of startActivity.
     */
    public Bundle extras;
    public final Intent intent;

    public ActivityEntry(Context context, int id, Intent intent) {
        super(id);
        this.context = context;
        this.intent = intent;
    }

    @Override
    public boolean navigate(NavigatorApi navigatorApi) {
        // Always returns false once the activity start has been requested.
        this.context.startActivity(this.intent, this.extras);
        return false;
    }

    public void setExtras(Bundle bundle) {
        this.extras = bundle;
    }
}
