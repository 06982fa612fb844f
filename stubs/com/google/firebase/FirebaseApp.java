// Stand-in for com.google.firebase.FirebaseApp of the Firebase SDK (push, FCM). The .aar is served,
// but it needs the project's Google services configuration, which the tree lacks, and Google Play
// services on the host; without them its FirebaseMessaging can't be used. This keeps the default app.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static volatile FirebaseApp sDefault;

    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        synchronized (FirebaseApp.class) {
            if (sDefault == null) {
                Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                sDefault = new FirebaseApp(app);
            }
            return sDefault;
        }
    }

    public static FirebaseApp getInstance() {
        FirebaseApp app = sDefault;
        if (app == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return app;
    }

    public Context getApplicationContext() {
        return mContext;
    }

    public String getName() {
        return DEFAULT_APP_NAME;
    }
}
