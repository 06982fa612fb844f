/*
 * Contract for deciding whether a URL is intercepted within a given context.
 */
package com.xiaomi.passport.deeplink;

import android.content.Context;

public interface IUrlStrategy {

    public boolean shouldIntercept(Context context, String url);
}
