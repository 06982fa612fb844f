// Stand-in for com.xiaomi.micloudsdk.provider.MiCloudSettingsProvider of the maker's cloud SDK
// (outside code the tree lacks): only its content URI is used (CONTENT_URI), by
// brivator.settings.SettingsStore as the second place to keep settings. No such provider is
// installed on the host, so acquiring it fails and SettingsStore falls back to Settings.System.
package com.xiaomi.micloudsdk.provider;

import android.net.Uri;

public final class MiCloudSettingsProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.xiaomi.micloudsdk.provider.MiCloudSettingsProvider");

    private MiCloudSettingsProvider() {
    }
}
