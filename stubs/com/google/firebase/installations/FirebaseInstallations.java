// Stand-in for com.google.firebase.installations.FirebaseInstallations of the Firebase SDK (the
// installation id behind FCM tokens; see ../FirebaseApp.java for why the served .aar is not used).
// No installation is ever registered on a host without Google Play services, so delete() has
// nothing to remove and completes at once.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public Task<Void> delete() {
        return Tasks.forResult(null);
    }
}
