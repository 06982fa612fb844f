/*
 * Lazily created singleton that, given an account name, asks a system account service through a
 * bound task whether that account exists, and records the answer in shared preferences so that a
 * positive result skips the service on later calls. getDeviceId always returns null.
 * getPreferences opens a different preferences file from the one the account check uses.
 */
package account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;

import account.service.AppContextHolder;
import service.SystemAccountService;
import remote.FutureResult;
import remote.ResultFuture;
import remote.ServiceTask;

/**
 * 同步deviceId到系统账号
 */
public class AccountDeviceIdManager {
    public static final String TAG = "AccountDeviceIdManager";

    public static final String BIND_ACTION = "com.xiaomi.account.action.BIND_XIAOMI_ACCOUNT_SERVICE";

    public static final String SP_NAME = "sp_name_passport_sdk_account_dev";
    public static final String KEY_DEVICE_ID = "deviceId";

    public static final String SET_STATUS_METHOD = "setSystemAccountDeviceIdStatus";

    public final Context context;
    public volatile String deviceId;

    public static volatile AccountDeviceIdManager instance;

    public AccountDeviceIdManager() {
        this.context = AppContextHolder.getContext();
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the inner check stops two threads that both saw null from each creating
     * one.
     */
    public static AccountDeviceIdManager getInstance() {
        if (instance == null) {
            synchronized (AccountDeviceIdManager.class) {
                if (instance == null) {
                    instance = new AccountDeviceIdManager();
                }
            }
        }

        return instance;
    }

    public final SharedPreferences getPreferences() {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    //不再提供设备号，始终返回null
    public String getDeviceId() {
        return null;
    }

    //判断是否同步了账号给系统
    public boolean syncSystemAccountDeviceId(final String accountName) {
        SharedPreferences sp = context.getSharedPreferences("xxxxx", Context.MODE_PRIVATE);
        // Only a stored true short-circuits; a stored false falls through and queries the service
        // again.
        if (sp.getBoolean("hasSet", false)){
            return true;
        }
        FutureResult<Boolean> result = new ResultFuture<>();
        ServiceTask task = new ServiceTask<SystemAccountService, Boolean, Boolean>(this.context, BIND_ACTION, "com.xiaomi.account", result) {
            @Override
            public SystemAccountService toService(IBinder service) {
                return SystemAccountService.SystemAccountServiceStub.asInterface(service);
            }

            @Override
            public Boolean callService() throws RemoteException {
                // Runs against the bound service and supplies the Boolean that result later
                // yields.
                return getService().hasAccount(accountName);
            }
        };

        task.start();
        boolean hasAccount = false;
        try {
            // Any exception from result.get() leaves hasAccount false, and that false is still
            // written below.
            hasAccount = result.get();
        } catch (Exception e) {
        }

        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("hasSet", hasAccount);
        // apply() writes asynchronously, so this call returns without waiting for the flag to
        // reach disk.
        ed.apply();
        return hasAccount;
    }

}
