/*
 * Default placeholder bridge: every getter returns null and every other method does nothing, so
 * the listener given to requestAccount is never called, and token and id reads yield null until a
 * real bridge replaces it.
 */
package net.dalsalio;

import android.os.Bundle;
import app.net.ResultCallback;

public class NoOpAccountBridge extends AccountBridge {

  @Override
  public String getAccountId() {
    return null;
  }

  @Override
  public void clear() {
  }

  @Override
  public String getToken() {
    return null;
  }

  @Override
  public String getUserId() {
    return null;
  }

  @Override
  public void refresh() {

  }

  @Override
  public void setRegion(String region) {

  }

  @Override
  public void setToken(String token) {
  }

  @Override
  public void reportError(Throwable e) {

  }

  @Override
  public void requestAccount(String serviceId, String qs, boolean refresh, String callback,
      ResultCallback<Bundle, com.xiaomi.smarthome.core.entity.Error> listener) {
  }

  @Override
  public void logout() {

  }
}
