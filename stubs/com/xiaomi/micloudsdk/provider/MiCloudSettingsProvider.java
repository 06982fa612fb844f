// Stand-in for com.xiaomi.micloudsdk.provider.MiCloudSettingsProvider of the maker's cloud SDK
// (outside this tree): where the host's cloud settings provider is reached. No such provider is
// here; the empty uri names none, so callers fall back to the system settings.
package com.xiaomi.micloudsdk.provider;

import android.net.Uri;

public class MiCloudSettingsProvider {
    public static final Uri i = Uri.EMPTY;
}
