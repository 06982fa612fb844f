// Stand-in for com.xiaomi.passport.ui.internal.PassportJsbWebViewActivity of the sign-in UI SDK
// (outside code), the SDK's page for account web pages. The page is not here: newIntent gives a plain
// view intent for the page's url with the web params as extras, for whatever browser the host has.
package com.xiaomi.passport.ui.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.web.WebParams;

public class PassportJsbWebViewActivity extends Activity {
    public static Intent newIntent(Context context, WebParams webParams) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (webParams.url != null) {
            intent.setData(Uri.parse(webParams.url));
        }
        Bundle extras = new Bundle();
        webParams.writeTo(extras);
        intent.putExtras(extras);
        return intent;
    }
}
