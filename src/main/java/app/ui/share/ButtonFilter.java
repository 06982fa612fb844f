/*
 * Single-method test over a ButtonInfo, so a lambda can implement it.
 */
package app.ui.share;

import com.xiaomi.accountsdk.account.serverpassthrougherror.data.ButtonInfo;

public interface ButtonFilter {
    boolean matches(ButtonInfo button);
}
