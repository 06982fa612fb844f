/*
 * Builds Android view intents that open account web pages in the app's own webview screen. Each
 * public builder fills a WebParams with a url and the same page spec, then passes it, with
 * optional extras, to buildWebViewIntent. That method flattens every bundle entry into query
 * parameters of a fixed custom-scheme URI. getH5Intent also checks that some activity resolves the
 * intent before returning it.
 */
package app.passport.intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import app.accountlogin.Environment2;
import app.accountlogin.UriUtils;

import account.service.AccountConstants;

import app.web.WebParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PassportIntents {

    public static Intent getH5Intent(Context context) {

        WebParams webParams = new WebParams.ParamsBuilder().setUrl(AccountConstants.WEB_URL)
                .setPageSpec(
                        WebParams.PageSpec.create(
                                Environment2.host,
                                true,
                                "passport_h5")
                ).setEnabled(true)
                .build();

        Intent intent = buildWebViewIntent(webParams, null);
        // Only hand out the intent if some activity can handle it
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        // An empty list means no installed activity handles the URI, so callers get null and must
        // check for it.
        if (!resInfo.isEmpty()) {
            return intent;
        }
        return null;
    }

    public static Intent buildWebViewIntent(WebParams webParams, Bundle addition) {
        Bundle arg = new Bundle();
        webParams.writeTo(arg);
        if (addition != null) {
            // Extras are added after WebParams writes its entries, so an extra with the same key
            // replaces the WebParams value.
            arg.putAll(addition);
        }

        Intent i = new Intent(Intent.ACTION_VIEW);

        i.addCategory(Intent.CATEGORY_DEFAULT);

        Map<String, String> queryParams = new HashMap<>();
        for (String key : arg.keySet()) {
            // Every value becomes text, so a boolean such as is_sns turns into "true" or "false",
            // and a null value turns into "null".
            queryParams.put(key, String.valueOf(arg.get(key)));
        }

        // The query order follows HashMap iteration, not insertion order.
        i.setData(Uri.parse(UriUtils.replaceQueryParams("exampleaccount://webview", queryParams)));

        return i;
    }

    /**
     * The web page the user verifies the sign-in on (the url the server gave), opened like the
     * other account pages.
     */
    public static Intent buildVerificationIntent(Context context, String verificationUrl) {
        WebParams webParams = new WebParams.ParamsBuilder().setUrl(verificationUrl)
                .setPageSpec(WebParams.PageSpec.create(Environment2.host, true, "passport_h5"))
                .setEnabled(true)
                .build();
        return buildWebViewIntent(webParams, null);
    }

    /**
     * The account page shown after a sign-in, with the user, whether it was a SNS sign-in and the
     * result's error message (if any) as extras.
     */
    public static Intent buildLoginResultIntent(Context context, String userId, boolean isSns,
            com.xiaomi.finddevice.v2.ui.FindDeviceKeyguardPageUnlock.LoginResult result) {
        WebParams webParams = new WebParams.ParamsBuilder().setUrl(AccountConstants.PASSPORT_BASE_URL)
                .setPageSpec(WebParams.PageSpec.create(Environment2.host, true, "passport_h5"))
                .setEnabled(true)
                .build();
        Bundle addition = new Bundle();
        addition.putString("userId", userId);
        addition.putBoolean("is_sns", isSns);
        // When the result or its message is null, the key is left out entirely rather than sent
        // empty.
        if (result != null && result.errorMessage != null) {
            addition.putString("error_message", result.errorMessage);
        }
        return buildWebViewIntent(webParams, addition);
    }
}
