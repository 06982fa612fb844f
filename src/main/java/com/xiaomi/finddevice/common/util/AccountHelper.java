/*
 * Reports whether a com.xiaomi account is on the device and can ask the account package's
 * remove-account service to remove it. Removal binds to that service with the application context,
 * trying one bind action and then another. Once connected, it calls removeAccount on a background
 * executor thread, then unbinds with the same connection and context whatever the outcome.
 */
package com.xiaomi.finddevice.common.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.accountsdk.account.IFindDeviceRemoveAccountService;
import finddevice.FindExecutor;

import miui.cloud.common.XLogger;

public class AccountHelper {
    public static boolean hasXiaomiAccountLogined(Context context) {
        return getLoginedXiaomiAccountUserId(context) != null;
    }

    /**
     * Returns the name of the first com.xiaomi account the AccountManager lists, or null when
     * there is none; when there are several such accounts, only the first is reported.
     */
    public static String getLoginedXiaomiAccountUserId(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
        if (accounts.length > 0) {
            return accounts[0].name;
        }
        return null;
    }

    public static void kickOutCurrentAccount(Context context) {
        // Binding and the later unbind both use this application context, because unbindService
        // must be called on the context that bound the connection.
        final Context appContext = context.getApplicationContext();

        Intent well3rdPartyAppRequestRemoveAccountIntent = new Intent("com.xiaomi.account.action.BIND_FIND_DEVICE_REMOVE_ACCOUNT_SERVICE");
        Intent ill3rdPartyAppRequestRemoveAccountIntent = new Intent("android.intent.action.BIND_FIND_DEVICE_REMOVE_ACCOUNT_SERVICE");
        well3rdPartyAppRequestRemoveAccountIntent.setPackage("com.xiaomi.account");
        ill3rdPartyAppRequestRemoveAccountIntent.setPackage("com.xiaomi.account");

        XLogger.log("Begin to bind the remove-account-service. ");
        // The same connection object is passed to both bind attempts, so whichever attempt
        // succeeds delivers its binder here.
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                XLogger.log("Remove-account-service binded, do removing. ");
                final IFindDeviceRemoveAccountService removeAccountService = IFindDeviceRemoveAccountService.Stub.asInterface(service);
                final ServiceConnection finalConn = this;
                // The remote removeAccount call runs on the background executor rather than on the
                // main thread that delivers this callback.
                FindExecutor.getBackground().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (removeAccountService.removeAccount()) {
                                XLogger.log("Account removed. ");
                            } else {
                                XLogger.log("Failed to remove account. ");
                            }
                        } catch (RemoteException e) {
                            XLogger.log("Failed to remove account. ", e);
                        } finally {
                            // Unbinding in finally releases the service after a true result, a
                            // false result or a RemoteException alike.
                            appContext.unbindService(finalConn);
                        }
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        // Fall back to the second action if binding with the first one fails.
        if (!appContext.bindService(well3rdPartyAppRequestRemoveAccountIntent, connection, Context.BIND_AUTO_CREATE)
                && !appContext.bindService(ill3rdPartyAppRequestRemoveAccountIntent, connection, Context.BIND_AUTO_CREATE)) {
            // Reached only when neither action could be bound, so no removal is attempted.
            XLogger.loge("Failed to bind to the remove-account-service. ");
        }
    }
}
