/*
 * Abstract account access point with one process-wide instance held in a volatile static field.
 * The static initializer installs a NoOpAccountBridge, so getInstance returns that placeholder
 * until other code assigns a different implementation to sInstance.
 */
package net.dalsalio;

import android.os.Bundle;
import app.net.ResultCallback;

public abstract class AccountBridge {
  public static volatile AccountBridge sInstance;

  public static AccountBridge getInstance() {
    return sInstance;
  }

  static {
    sInstance = new NoOpAccountBridge();
  }

  public abstract String getAccountId();

  public abstract void clear();

  public abstract String getToken();

  public abstract String getUserId();

  public abstract void refresh();

  public abstract void setRegion(String region);

  public abstract void setToken(String token);

  public abstract void reportError(Throwable e);

  public abstract void requestAccount(String serviceId, String qs, boolean refresh, String callback,
      ResultCallback<Bundle, com.xiaomi.smarthome.core.entity.Error> listener);

  public abstract void logout();
}
