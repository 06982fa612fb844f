/*
 * Chooses between a trusted-zone (TZ) device credential and a NoTZ credential, and migrates
 * between them. The chosen type is read once from FindDeviceStorage and cached. get() and
 * updateDeviceCredential() are synchronized, so every method ending in "Locked" runs with this
 * object's monitor held. updateDeviceCredential first decides a pending update type from the
 * current key-store type and provisioning results. It then runs one of three update paths, and
 * each path ends by persisting the new type and calling notifyDeviceCredentialChange. The caller's
 * IUpdateDeviceCredentialHandler is always handed an old/new credential pair, built through
 * getUpdateProvider.
 */
package com.xiaomi.finddevice.v2;

import com.xiaomi.finddevice.common.log.DumpFilePathUtil;

import android.content.Context;

import com.xiaomi.finddevice.Application;

import app.device.common.OwnerChecker.NotOwnerException;
import app.device.common.TzIdProvider.TzIdException;

import account.auth.CloudAuthClient.AuthException;
import account.auth.FindService.ApiException;
import account.auth.FindService.HttpException;
import account.auth.FindService.RequestException;
import account.auth.FindService.ResponseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

import app.bluetooth.DeviceFidManager;

import miui.cloud.common.XDeviceInfo;
import app.proxy.Logger;
import app.proxy.ValueHolder;

import finddevice.FindKeyProvider;
import finddevice.ServiceClient.ServiceException;

public class DeviceCredentialManagerUnion extends AbsDeviceCredentialManager {
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, one day; this is the minimum gap between two NoTZ-to-TZ
     * provisioning probes.
     */
    private static final long CHECK_NOTZ2TZ_UPDATE_INTERVAL_IN_MILLISEC = 24 * 3600 * 1000;
    /**
     * Owns the NoTZ side; get and the NoTZ update paths delegate to it whenever the cached type is
     * not TZ.
     */
    private DeviceCredentialManagerNoTZ mDeviceCredentialManagerNoTZ;

    /**
     * NO_NEED is the resting value, and updateDeviceCredential resets to it only after an update
     * path returns normally.
     */
    public enum DeviceCredentialUpdateType {
        NO_NEED, NoTZ2NoTZ, NoTZ2TZ, TZ2NoTZ
    }

    public enum DeviceCredentialType {
        TZ(new byte[]{
        }), NoTZ(new byte[]{
        });
        /**
         * Persisted through FindDeviceStorage and compared on load with Arrays.equals, so the
         * content of the array is what counts, not its identity.
         */
        public final byte[] mark;

        //CHECKSTYLE:OFF: RedundantModifier
        DeviceCredentialType(byte[] mark) {
            this.mark = mark;
        }
        //CHECKSTYLE:ON: RedundantModifier
    }

    /**
     * Only updateDeviceCredential resets this to NO_NEED; updateDeviceCredentialUpdateTypeLocked
     * never does. If an update path throws, the pending type survives, and the next
     * updateDeviceCredential call retries it.
     */
    private DeviceCredentialUpdateType mDeviceCredentialUpdateType = DeviceCredentialUpdateType.NO_NEED;
    /**
     * Null until the first getDeviceCredentialTypeLocked call; after that it changes only through
     * changeDeviceCredentialTypeLocked.
     */
    private DeviceCredentialType mDeviceCredentialType;
    /**
     * False until the first check on the TZ path; while it is false, that check forces a
     * reprovision even without a sign error.
     */
    private boolean mTZ2NoTZChecked;
    /**
     * -1 means no NoTZ-to-TZ probe has run in this instance; otherwise it holds the wall-clock
     * time of the last probe.
     */
    private long mLastCheckNoTZ2TZTime = -1;

    public DeviceCredentialManagerUnion(Context context) {
        mDeviceCredentialManagerNoTZ = new DeviceCredentialManagerNoTZ(context);
    }

    private IUpdateDeviceCredentialProvider getUpdateProvider(final IDeviceCredential oldDeviceCredential, final IDeviceCredential newDeviceCredential) {
        return new UpdateDeviceCredentialProvider(oldDeviceCredential, newDeviceCredential);
    }

    /**
     * Loads the stored mark on the first call only. Any mark that does not equal the TZ mark,
     * including an absent one, maps to NoTZ. The debug flag file is written once per load.
     */
    private DeviceCredentialType getDeviceCredentialTypeLocked(Context context) {
        if (mDeviceCredentialType == null) {
            byte[] deviceCredentialTypeMark = FindDeviceStorage.getDeviceCredentialTypeMark(context);
            if (Arrays.equals(deviceCredentialTypeMark, DeviceCredentialType.TZ.mark)) {
                mDeviceCredentialType = DeviceCredentialType.TZ;
            } else {
                mDeviceCredentialType = DeviceCredentialType.NoTZ;
            }
            outputDeviceCredentialTypeDebugFlag(context, mDeviceCredentialType);
        }
        return mDeviceCredentialType;
    }

    /**
     * Persists the mark first, then updates the cache. A NotOwnerException is only logged, so this
     * instance switches type while storage keeps the old mark, and a freshly created instance
     * would read the old type back.
     */
    private void changeDeviceCredentialTypeLocked(Context context, DeviceCredentialType deviceCredentialType) {
        try {
            FindDeviceStorage.saveDeviceCredentialTypeMark(context, deviceCredentialType.mark);
        } catch (NotOwnerException e) {
            Logger.warn("not owner, ignore");
        }
        mDeviceCredentialType = deviceCredentialType;
        outputDeviceCredentialTypeDebugFlag(context, deviceCredentialType);
    }

    /**
     * Writes "1" for TZ, "0" for NoTZ and "-1" for anything else, followed by a newline, into a
     * file named dctp. If the file cannot be opened, the error is logged and not thrown.
     */
    private static void outputDeviceCredentialTypeDebugFlag(Context context, DeviceCredentialType deviceCredentialType) {
        Logger.info(deviceCredentialType);
        File marker = new File(DumpFilePathUtil.getDCTPFilePath(context), "dctp");
        String markValue = "-1";
        if (deviceCredentialType == DeviceCredentialType.NoTZ) {
            markValue = "0";
        } else if (deviceCredentialType == DeviceCredentialType.TZ) {
            markValue = "1";
        }
        try {
            PrintWriter writer = new PrintWriter(marker);
            writer.write(markValue);
            writer.write("\n");
            writer.close();
        } catch (FileNotFoundException e) {
            Logger.warn("Cannot write: ", marker.getPath(), e);
        }
    }

    @Override
    public synchronized IDeviceCredential get(Context context)
            throws InterruptedException, RequestException, HttpException,
            ResponseException, ApiException, IOException, ServiceException {
        final IDeviceCredential result;
        // On the TZ path, provision(..., false, ...) contacts the server only when the service
        // client holds no keys; then the TZ singleton is returned.
        if (DeviceCredentialType.TZ == getDeviceCredentialTypeLocked(context)) {
            DeviceCredentialTZ credentialTz = DeviceCredentialTZ.get();
            credentialTz.provision(context, false, FindKeyProvider.getInstance());
            result = credentialTz;
        } else {
            result = mDeviceCredentialManagerNoTZ.get(context);
        }
        return result;
    }

    private void updateDeviceCredentialUpdateTypeLocked(final Context context)
            throws ServiceException, InterruptedException, ResponseException,
            HttpException, RequestException, ApiException, IOException {
        // The key-store type is taken from XDeviceInfo's unblocking query, and this decides the
        // target direction.
        boolean isLatestTZ = XDeviceInfo.getKeyStoreTypeUnblocking() == XDeviceInfo.KeyStoreType.TZ;
        if (DeviceCredentialType.TZ == getDeviceCredentialTypeLocked(context)) {
            if (!isLatestTZ) {
                // TZ -> NoTZ
                mDeviceCredentialUpdateType = DeviceCredentialUpdateType.TZ2NoTZ;
            } else {
                DeviceCredentialTZ deviceCredentialTz = DeviceCredentialTZ.get();
                // Reprovisioning is forced on the first TZ check of this instance or after a
                // recorded sign error; otherwise keys that already exist satisfy provision. A
                // false result schedules a fallback to NoTZ.
                if (!deviceCredentialTz.provision(context, deviceCredentialTz.hasSignError() || !mTZ2NoTZChecked, FindKeyProvider.getInstance())) {
                    mDeviceCredentialUpdateType = DeviceCredentialUpdateType.TZ2NoTZ;
                }
                mTZ2NoTZChecked = true;
            }
        } else {
            // NoTZ -> TZ
            if (isLatestTZ) {
                long nowTime = System.currentTimeMillis();
                // Example: with the last probe at time T, a call at T + 23 h skips the probe,
                // while a call at T + 25 h reprovisions and stamps the time again. The time is
                // stamped whether the probe succeeds or fails.
                if (mLastCheckNoTZ2TZTime == -1 || nowTime - mLastCheckNoTZ2TZTime > CHECK_NOTZ2TZ_UPDATE_INTERVAL_IN_MILLISEC) {
                    if (DeviceCredentialTZ.get().provision(context, true, FindKeyProvider.getInstance())) {
                        mDeviceCredentialUpdateType = DeviceCredentialUpdateType.NoTZ2TZ;
                    }
                    mLastCheckNoTZ2TZTime = nowTime;
                }
            }
            // NoTZ -> NoTZ
            if (mDeviceCredentialUpdateType == DeviceCredentialUpdateType.NO_NEED && mDeviceCredentialManagerNoTZ.isDeviceCredentialUpdateNeeded(context)) {
                mDeviceCredentialUpdateType = DeviceCredentialUpdateType.NoTZ2NoTZ;
            }
        }
    }

    @Override
    public synchronized void updateDeviceCredential(final Context context, final IUpdateDeviceCredentialHandler updateDeviceCredentialHandler)
            throws InterruptedException, ResponseException, HttpException,
            RequestException, AuthException, ApiException, IOException,
            ServiceException, TzIdException {
        updateDeviceCredentialUpdateTypeLocked(context);

        if (mDeviceCredentialUpdateType == DeviceCredentialUpdateType.NO_NEED) {
            Logger.info("No need to update. ");
            return;
        }
        if (mDeviceCredentialUpdateType == DeviceCredentialUpdateType.NoTZ2NoTZ) {
            doNoTZ2NoTZUpdateLocked(context, updateDeviceCredentialHandler);
        } else if (mDeviceCredentialUpdateType == DeviceCredentialUpdateType.NoTZ2TZ) {
            doNoTZ2TZUpdateLocked(context, updateDeviceCredentialHandler);
        } else if (mDeviceCredentialUpdateType == DeviceCredentialUpdateType.TZ2NoTZ) {
            doTZ2NoTZUpdateLocked(context, updateDeviceCredentialHandler);
        }
        // Reset happens only after the chosen path returns; an exception thrown earlier leaves the
        // pending type in place.
        mDeviceCredentialUpdateType = DeviceCredentialUpdateType.NO_NEED;
        // The FID is read through the factory's manager and Application.getCurrent(), after any
        // type switch, so the saved FID comes from the credential type now in effect.
        String fid = DeviceTypeBasedFactory.getDeviceCredentialManager(Application.getCurrent())
                .get(Application.getCurrent())
                .getFId();
        DeviceFidManager.saveFid(context, fid);
    }

    private void doTZ2NoTZUpdateLocked(Context context, final IUpdateDeviceCredentialHandler updateDeviceCredentialHandler)
            throws ServiceException, InterruptedException, ResponseException,
            HttpException, RequestException, AuthException, ApiException, IOException, TzIdException {
        // Captures the new credential from inside the callback, because updateDeviceCredential
        // returns nothing.
        final ValueHolder<IDeviceCredential> newDC = new ValueHolder<>();
        //CHECKSTYLE:OFF: LineLength
        mDeviceCredentialManagerNoTZ.deprecateDeviceCredential();
        mDeviceCredentialManagerNoTZ.updateDeviceCredential(context, new IUpdateDeviceCredentialHandler() {
            @Override
            public void doStatusUpdate(IUpdateDeviceCredentialProvider controller)
                    throws InterruptedException, ResponseException, HttpException,
                    RequestException, AuthException, ApiException, IOException, ServiceException, TzIdException {
                DeviceCredentialTZ deviceCredentialTz = DeviceCredentialTZ.get();
                IDeviceCredential newCredential = controller.getNew();
                // The caller sees the TZ singleton as the old credential and the freshly issued
                // NoTZ credential as the new one.
                updateDeviceCredentialHandler.doStatusUpdate(getUpdateProviderFor(DeviceCredentialManagerUnion.this, deviceCredentialTz, newCredential));
                newDC.setValue(newCredential);
            }
        });
        // If the NoTZ manager never invoked the callback, this throws before the type switch, so
        // the stored type stays TZ and TZ2NoTZ remains pending.
        if (newDC.getValue() == null) {
            throw new RuntimeException("Device credential never update to null. ");
        }
        changeDeviceCredentialTypeLocked(context, DeviceCredentialType.NoTZ);
        notifyDeviceCredentialChange(newDC.getValue());
        //CHECKSTYLE:ON: LineLength
    }

    private void doNoTZ2TZUpdateLocked(Context context, final IUpdateDeviceCredentialHandler updateDeviceCredentialHandler)
            throws InterruptedException, ResponseException, HttpException,
            RequestException, ApiException, ServiceException, IOException, AuthException, TzIdException {
        IDeviceCredential deviceCredentialTz = DeviceCredentialTZ.get();
        IDeviceCredential oldDeviceCredential = mDeviceCredentialManagerNoTZ.get(context);
        // The caller's handler runs before the type switch, so if the handler throws, the type
        // stays NoTZ and NoTZ2TZ remains pending.
        updateDeviceCredentialHandler.doStatusUpdate(getUpdateProvider(oldDeviceCredential, deviceCredentialTz));
        changeDeviceCredentialTypeLocked(context, DeviceCredentialType.TZ);
        notifyDeviceCredentialChange(deviceCredentialTz);
    }

    private void doNoTZ2NoTZUpdateLocked(Context context, final IUpdateDeviceCredentialHandler updateDeviceCredentialHandler)
            throws ServiceException, InterruptedException, ResponseException,
            HttpException, RequestException, AuthException, ApiException, IOException, TzIdException {
        final ValueHolder<IDeviceCredential> newDC = new ValueHolder<>();
        //CHECKSTYLE:OFF: LineLength
        mDeviceCredentialManagerNoTZ.updateDeviceCredential(context, new IUpdateDeviceCredentialHandler() {
            @Override
            public void doStatusUpdate(IUpdateDeviceCredentialProvider controller)
                    throws InterruptedException, ResponseException, HttpException,
                    RequestException, AuthException, ApiException, IOException, ServiceException, TzIdException {
                IDeviceCredential oldCredential = controller.getOld();
                IDeviceCredential newCredential = controller.getNew();
                updateDeviceCredentialHandler.doStatusUpdate(getUpdateProviderFor(DeviceCredentialManagerUnion.this, oldCredential, newCredential));
                newDC.setValue(newCredential);
            }
        });
        // A null value means the NoTZ manager did not call back; no change is then announced, and
        // the type is never touched on this path.
        if (newDC.getValue() != null) {
            notifyDeviceCredentialChange(newDC.getValue());
        } else {
            Logger.info("mDeviceCredentialManagerNoTZ.updateDeviceCredential did nothing. ");
        }
        //CHECKSTYLE:ON: LineLength
    }

    /**
     * Static entry used from the anonymous handlers; it forwards to the private getUpdateProvider
     * of the given instance.
     */
    public static IUpdateDeviceCredentialProvider getUpdateProviderFor (DeviceCredentialManagerUnion dcm, IDeviceCredential oldD, IDeviceCredential newD) {
        return dcm.getUpdateProvider(oldD, newD);
    }

}
