/*
 * Keeps the server's phone info and SIM activation in step with the device while find-device is
 * open. Static entry points and an activation status listener queue two kinds of retrying tasks on
 * one named task manager: one starts SIM activation for one slot or for all slots, and the other
 * gathers each slot's serial number, phone ticket and simId. The second task uploads the
 * ticket/simId pairs only when they differ from the last successful upload. Activations that fail
 * with error 6 or 26 wait in a shared pending list, guarded by that list's lock, and are queued
 * again when connectivity returns.
 */
package com.xiaomi.finddevice.v2.update;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.accountsdk.activate.ActivateManager;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;
import com.xiaomi.accountsdk.activate.CloudServiceFailureException;
import com.xiaomi.accountsdk.activate.OperationCancelledException;
import com.xiaomi.finddevice.adapter.TelephonyManagerAdapter;
import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.common.task.PersistentAppTaskBuilder;
import com.xiaomi.finddevice.common.task.PersistentAppTaskManager;
import com.xiaomi.finddevice.common.util.TimeUtil;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.ServerProtocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import miui.cloud.common.XLogger;
import miui.cloud.common.XWrapper;
import miui.net.ConnectivityHelper;
import miui.telephony.CloudTelephonyManager;
import miui.telephony.TelephonyManager;

public class PhoneInfoUpdateTask {
    /**
     * Elapsed-realtime millis of the last connected notice, -1 until the first one; read and
     * written only while holding the sNetworkPendingActivation lock.
     */
    private static long sLastNetworkReadyTime = -1;
    /**
     * Activations waiting for the network, kept free of equal entries through Param.equals; the
     * list object is also the lock for itself and for sLastNetworkReadyTime.
     */
    private static ArrayList<ActivateSimsIfFindDeviceOpenSubTask.Param> sNetworkPendingActivation = new ArrayList<ActivateSimsIfFindDeviceOpenSubTask.Param>();

    /**
     * The context argument is not used; each call returns a new listener.
     */
    public static ActivateStatusReceiver.StatusListener getActivateStatusListener(Context context) {
        return new FindDeviceActivateStatusListener();
    }

    /**
     * Delegates to the upload subtask, so the next upload run finds no cached infos and reports
     * whatever it reads.
     */
    public static void invalidateCache() {
        UploadPhoneInfoIfFindDeviceOpenSubTask.invalidateCache();
    }

    /**
     * Queues activation of every slot with method 1 (simIndex -1) and then a phone info upload,
     * both on the manager the other entry points use.
     */
    public static void doAll() {
        PersistentAppTaskManager taskManager = PersistentAppTaskManager.get("PhoneInfoUpdateTaskTaskManager");
        PersistentAppTaskManager.PersistentAppTask subTask1 = new ActivateSimsIfFindDeviceOpenSubTask(-1, 1).asTask();
        taskManager.addTask(subTask1);
        PersistentAppTaskManager.PersistentAppTask subTask2 = new UploadPhoneInfoIfFindDeviceOpenSubTask().asTask();
        taskManager.addTask(subTask2);
    }

    public static void notifyCloudIdChanged() {
        XLogger.log("NOTIFICATION called. ");
        doAll();
    }

    /**
     * Only the upload is queued here and in notifySimRemoved; activation is not restarted.
     */
    public static void notifySimIdReady() {
        XLogger.log("NOTIFICATION called. ");
        PersistentAppTaskManager taskManager = PersistentAppTaskManager.get("PhoneInfoUpdateTaskTaskManager");
        PersistentAppTaskManager.PersistentAppTask subTask = new UploadPhoneInfoIfFindDeviceOpenSubTask().asTask();
        taskManager.addTask(subTask);
    }

    public static void notifySimRemoved() {
        XLogger.log("NOTIFICATION called. ");
        PersistentAppTaskManager taskManager = PersistentAppTaskManager.get("PhoneInfoUpdateTaskTaskManager");
        PersistentAppTaskManager.PersistentAppTask subTask = new UploadPhoneInfoIfFindDeviceOpenSubTask().asTask();
        taskManager.addTask(subTask);
    }

    /**
     * When connected, turns every pending Param into an activation task, empties the list and
     * stamps the ready time, all under the lock. A concurrent retryActivationWhenNetworkReady
     * therefore either adds its Param before the flush or sees the new stamp. The stamp is updated
     * even when nothing was pending.
     */
    public static void onConnectivityChange() {
        if (ConnectivityHelper.getInstance().isNetworkConnected()) {
            synchronized (sNetworkPendingActivation) {
                PersistentAppTaskManager taskManager = PersistentAppTaskManager.get("PhoneInfoUpdateTaskTaskManager");
                for (ActivateSimsIfFindDeviceOpenSubTask.Param param : sNetworkPendingActivation) {
                    taskManager.addTask(new ActivateSimsIfFindDeviceOpenSubTask(param).asTask());
                }
                sNetworkPendingActivation.clear();
                sLastNetworkReadyTime = SystemClock.elapsedRealtime();
            }
        } else {
            XLogger.log("Not connected. ");
        }
    }

    /**
     * If the network came up after the failed attempt began, a later connected notice may never
     * come to flush the list, so the task is queued at once. Example: failure at 5000 and ready at
     * 7000 gives an immediate task, while a ready stamp of 3000 or -1 parks the Param until the
     * next connected notice.
     */
    private static void retryActivationWhenNetworkReady(int simIndex, int activateMethod, long failureTime) {
        synchronized (sNetworkPendingActivation) {
            XLogger.log(String.format(
                    "Failure time: %s, sLastNetworkReadyTime: %s. ",
                    TimeUtil.getDebugTimeStringElapsedRealtime(failureTime),
                    TimeUtil.getDebugTimeStringElapsedRealtime(sLastNetworkReadyTime)));
            ActivateSimsIfFindDeviceOpenSubTask.Param param = new ActivateSimsIfFindDeviceOpenSubTask.Param(simIndex, activateMethod);
            if ((failureTime < sLastNetworkReadyTime) && (sLastNetworkReadyTime != -1)) {
                PersistentAppTaskManager taskManager = PersistentAppTaskManager.get("PhoneInfoUpdateTaskTaskManager");
                taskManager.addTask(new ActivateSimsIfFindDeviceOpenSubTask(param).asTask());
            } else {
                // Repeated failures for the same slot and method collapse into one pending entry.
                if (!sNetworkPendingActivation.contains(param)) {
                    XLogger.log(String.format("Add a pending activation: %s. ", param));
                    sNetworkPendingActivation.add(param);
                } else {
                    XLogger.log(String.format("Already a pending one: %s. ", param));
                }
            }
        }
    }

    private static boolean isFindDeviceOpen(Context context) {
        return FindDeviceStatusManagerInternal.get(context).isOpen();
    }

    /**
     * Keeps no state of its own; each event is handled from the values in its bundle.
     */
    private static class FindDeviceActivateStatusListener implements ActivateStatusReceiver.StatusListener {
        /**
         * On network errors the activation is retried once the network is ready;
         * otherwise a failed method-1 activation falls back to an uplink activation.
         */
        @Override
        public void onStatusChanged(int i, ActivateStatusReceiver.EventType event, Bundle bundle) {
            XLogger.log(event);
            // Only activation outcomes are filtered by the feature mask, and a bundle without that
            // key reads as 0 and is ignored. Other events, such as EVENT_INSERTED, pass through
            // unfiltered.
            if ((event == ActivateStatusReceiver.EventType.EVENT_ACTIVATED) || (event == ActivateStatusReceiver.EventType.EVENT_UNACTIVATED)) {
                int activateFeatures = bundle.getInt("extra_activate_feature_indices");
                // feature bit 8 belongs to find device
                if ((activateFeatures & 8) == 0) {
                    XLogger.log(event, "None of my business.");
                    return;
                }
            }

            // A newly inserted card triggers both activation of all slots and an upload, while a
            // successful activation only needs the upload.
            if (event == ActivateStatusReceiver.EventType.EVENT_INSERTED) {
                doAll();
            } else if (event == ActivateStatusReceiver.EventType.EVENT_ACTIVATED) {
                PersistentAppTaskManager taskManager = PersistentAppTaskManager.get("PhoneInfoUpdateTaskTaskManager");
                PersistentAppTaskManager.PersistentAppTask subTask = new UploadPhoneInfoIfFindDeviceOpenSubTask().asTask();
                taskManager.addTask(subTask);
            } else if (event == ActivateStatusReceiver.EventType.EVENT_UNACTIVATED) {
                int activateMethod = bundle.getInt("extra_activate_method");
                int errCode = bundle.getInt("extra_activate_err_code");
                // Start time of the failed attempt, passed on as the failureTime that is compared
                // with the connectivity stamp.
                long startTime = bundle.getLong("extra_start_activate_up_time");
                // Errors 6 and 26 wait for connectivity. Any other failure of method 1 is followed
                // by a method 2 attempt for the same slot, and failures of other methods are
                // dropped.
                if ((errCode == 6) || (errCode == 26)) {
                    retryActivationWhenNetworkReady(i, activateMethod, startTime);
                } else {
                    if (activateMethod == 1) {
                        doUplinkActivate(i);
                    }
                }
            }
        }

        /**
         * The Param (simIndex, 2) gets its own controller in asTask, separate from the method 1
         * task for that slot.
         */
        private void doUplinkActivate(int simIndex) {
            PersistentAppTaskManager taskManager = PersistentAppTaskManager.get("PhoneInfoUpdateTaskTaskManager");
            PersistentAppTaskManager.PersistentAppTask subTask = new ActivateSimsIfFindDeviceOpenSubTask(simIndex, 2).asTask();
            taskManager.addTask(subTask);
        }
    }

    /**
     * Each run rereads every slot, compares the result with the cached last upload and reports
     * only on a change.
     */
    private static class UploadPhoneInfoIfFindDeviceOpenSubTask implements PersistentAppTaskBuilder.PersistentAppTaskRunnableRetry {
        /**
         * Per-slot snapshot in which id holds the slot's serial number; toString prints the ticket
         * only as *** or empty.
         */
        public static class ActivationInfo {
            public String id;
            public String phoneTicket;
            public String simId;

            public ActivationInfo(String id, String phoneTicket, String simId) {
                this.id = id;
                this.phoneTicket = phoneTicket;
                this.simId = simId;
            }

            @Override
            public String toString() {
                return "ActivationInfo{" +
                        "id='" + id + '\'' +
                        ", phoneTicket='" + (TextUtils.isEmpty(phoneTicket) ? "" : "***") + '\'' +
                        ", simId='" + simId + '\'' +
                        '}';
            }
        }

        /**
         * One controller shared by every upload task, whichever entry point created it.
         */
        private static final PersistentAppTaskManager.PersistentAppTaskController singleTaskController = PersistentAppTaskManager.buildSingleTaskController();
        /**
         * Last successfully uploaded infos, null inside the wrapper until the first success.
         * invalidateCache swaps in a new empty wrapper rather than clearing this one, so a run
         * already holding the old wrapper saves into it and the next run still starts from an
         * empty cache.
         */
        private static volatile XWrapper<ActivationInfo[]> sCacheSlot = new XWrapper<>();

        public PersistentAppTaskManager.PersistentAppTask asTask() {
            return PersistentAppTaskBuilder.build(true, this, singleTaskController);
        }

        public static void invalidateCache() {
            sCacheSlot = new XWrapper<>();
        }

        @Override
        public void run(Context context) throws IOException, PersistentAppTaskBuilder.ProvisionInProcessException,
                com.xiaomi.finddevice.v2.net.SecurityManager.AccountException, MTService.MTServiceNotAvailableException,
                IRequestManager.RequestException, IRequestManager.OperationFailedException {
            // Taken before any work, so the compare and the save in this run use the same wrapper
            // even if invalidateCache runs in between.
            XWrapper<ActivationInfo[]> cacheSlot = sCacheSlot;

            if (!isFindDeviceOpen(context)) {
                XLogger.log("Find device not open. ");
                return;
            }

            // An IOException from a ticket fetch is held back so the remaining slots are still
            // read and the upload still happens. It is thrown at the end, unless an upload
            // exception is thrown first.
            IOException earlyException = null;

            int simCount = CloudTelephonyManager.getMultiSimCount();
            ActivateManager activateManager = ActivateManager.get(context);
            // the order of infos matters.
            ActivationInfo[] infos = new ActivationInfo[simCount];
            String postfix;
            for (int i = 0; i < simCount; i++) {
                postfix = "Card " + i;
                // The serial number identifies the card for change detection, while simId and the
                // ticket are what get uploaded.
                String id = TelephonyManager.getDefault().getSimSerialNumberForSlot(i);
                if (TextUtils.isEmpty(id)) {
                    XLogger.log(postfix, "empty ID. ", "IGNORE");
                    continue;
                }
                String simId = CloudTelephonyManager.getSimId(context, i);
                if (TextUtils.isEmpty(simId)) {
                    XLogger.log(postfix, "empty simId. ", "IGNORE");
                    continue;
                }

                postfix = "Card " + i;
                String phoneTicket;

                try {
                    XLogger.log(postfix, "getting the phone ticket. ");
                    phoneTicket = activateManager.getMXPhoneTicket(i). // blocking.
                                 getResult().
                                 getString("activate_phone_ticket");
                    // The ticket is read from the result bundle, and an empty one skips the slot
                    // like the other failures.
                    if (TextUtils.isEmpty(phoneTicket)) {
                        XLogger.log(postfix, "empty phoneticket. ", "IGNORE");
                        continue;
                    }
                } catch (IOException e) {
                    XLogger.log(postfix, "getting the phone ticket. ", e, "IGNORE");
                    // IOException has the priority to be thrown.
                    earlyException = e;
                    continue;
                } catch (CloudServiceFailureException e) {
                    XLogger.log(postfix, "getting the phone ticket. ", e, "IGNORE");
                    continue;
                } catch (OperationCancelledException e) {
                    XLogger.log(postfix, "getting the phone ticket. ", e, "IGNORE");
                    continue;
                }
                XLogger.log(postfix, "succeed to get the phone info",
                        String.format("simId: %s", simId));

                infos[i] = new ActivationInfo(id, phoneTicket, simId);
            }

            // A null result means nothing changed since the last upload, so no request is made.
            List<Pair<String, String>> phoneInfo = buildUpdatedPhoneInfo(infos, cacheSlot);
            if (null != phoneInfo) {
                XLogger.log("Upload phone info. ", "Total: " + phoneInfo.size() + ". ");
                ServerProtocol serverProtocol = ServerProtocol.obtain(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context));

                try {
                    serverProtocol.reportPhoneInfo(phoneInfo);
                    // The cache is updated only after a successful report, so a failed upload
                    // leaves the old infos in place and the next run detects the same change
                    // again.
                    saveLastUploadedActivationInfo(infos, cacheSlot);
                    XLogger.log("Succeed to upload the phone info. ");
                } catch (IRequestManager.RequestPrepareException e) {
                    XLogger.log("Uploading failed. ", e);
                } catch (IRequestManager.RequestException e) {
                    XLogger.log("Uploading failed. ", e);
                    throw e;
                } catch (IRequestManager.BadResponseException e) {
                    XLogger.log("Uploading failed. ", e);
                } catch (InterruptedException e) {
                    XLogger.log("Uploading failed. ", e);
                } catch (com.xiaomi.finddevice.v2.net.SecurityManager.NullDeviceCredentialException e) {
                    XLogger.log("Uploading failed. ", e);
                } catch (IRequestManager.OperationFailedException e) {
                    XLogger.log("Uploading failed. ", e);
                    throw e;
                } catch (IOException e) {
                    XLogger.log("Uploading failed. ", e);
                    throw e;
                } catch (MTService.MTServiceNotAvailableException e) {
                    XLogger.log("Uploading failed. ", e);
                    throw e;
                } finally {
                    // Released on every path, including the rethrows.
                    serverProtocol.release();
                }
            }

            if (null != earlyException) {
                throw earlyException;
            }
        }

        /**
         * A missing cache or a different slot count forces an upload. Otherwise a slot counts as
         * changed only if its serial number changed or newly appeared, or if it lost its info
         * while its SIM state reads 1. Example: cache [A, B] and new [A, null] with slot 1 in any
         * other state returns null, while state 1 returns [(A.ticket, A.simId)].
         */
        private static List<Pair<String, String>> buildUpdatedPhoneInfo(ActivationInfo[] infos, XWrapper<ActivationInfo[]> cacheSlot) {
            boolean changed = false;

            ActivationInfo[] oldInfos = cacheSlot.get();
            XLogger.log(String.format("Old: %s. ", Arrays.toString(oldInfos)));
            XLogger.log(String.format("New: %s. ", Arrays.toString(infos)));

            if ((null == oldInfos) || (oldInfos.length != infos.length)) {
                changed = true;
            } else {
                for (int i = 0; i < infos.length; i++) {
                    ActivationInfo newone = infos[i];
                    ActivationInfo old = oldInfos[i];
                    // A slot that lost its info while its SIM state is not 1, for example after a
                    // failed ticket fetch, is not treated as a change, and the server keeps its
                    // earlier pair.
                    if (newone == null) {
                        if (old == null) {
                            continue;
                        }
                        // 1: SIM absent
                        if (TelephonyManager.getDefault().getSimStateForSlot(i) != 1) {
                            XLogger.log("May saved the world. This worth a piece of log. ");
                        } else {
                            changed = true;
                        }
                        continue;
                    }

                    // If the old one is null, changed.
                    if ((old == null) || !TextUtils.equals(newone.id, old.id)) {
                        changed = true;
                        continue;
                    }

                    // Same card with different ticket or simId is only logged.
                    if (!TextUtils.equals(old.phoneTicket, newone.phoneTicket) || !TextUtils.equals(old.simId, newone.simId)) {
                        XLogger.log("SIM activation info changed. This worth a piece of log, too. ");
                    }
                }
            }
            if (!changed) {
                XLogger.log("Not changed. ");
                return null;
            }

            // phoneTicket, simId
            Collection<Pair<String, String>> phoneInfo = new ArrayList<Pair<String, String>>();
            // Null slots are left out, so the list can be shorter than the slot count. When a
            // change is found and no slot yielded info, an empty list is returned and uploaded.
            for (ActivationInfo info : infos) {
                if (info != null)
                    phoneInfo.add(new Pair<String, String>(info.phoneTicket, info.simId));
            }
            List<Pair<String, String>> result = new ArrayList<Pair<String, String>>(phoneInfo);

            XLogger.log(String.format("UpdatedPhoneInfo (%s): ", result.size()));
            for (Pair<String, String> info : result) {
                XLogger.log(String.format("------ <%s, %s>. ", "***", info.second));
            }
            XLogger.log(String.format("UpdatedPhoneInfo end. "));

            return result;
        }

        private static void saveLastUploadedActivationInfo(ActivationInfo[] infos, XWrapper<ActivationInfo[]> cacheSlot) {
            cacheSlot.set(infos);
        }
    }

    /**
     * Starts SIM activation with the given method, for one slot or, when simIndex is -1, for every
     * slot.
     */
    private static class ActivateSimsIfFindDeviceOpenSubTask implements PersistentAppTaskBuilder.PersistentAppTaskRunnableRetry {
        /**
         * Value key for an activation request. equals and hashCode cover both fields so it matches
         * in the pending list and in the controller list; for example, the hashCode of (1, 2) is
         * 31*1+2 = 33.
         */
        public static class Param {
            public final int simIndex;
            public final int activateMethod;

            public Param(int simIndex, int activateMethod) {
                this.simIndex = simIndex;
                this.activateMethod = activateMethod;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) return true;
                if (obj == null || Param.class != obj.getClass()) return false;

                Param param = (Param) obj;

                if (simIndex != param.simIndex) return false;
                return activateMethod == param.activateMethod;
            }

            @Override
            public int hashCode() {
                int result = simIndex;
                result = 31 * result + activateMethod;
                return result;
            }

            @Override
            public String toString() {
                return
                        "Param{" +
                        "simIndex=" + simIndex +
                        ", activateMethod=" + activateMethod +
                    "}";
            }
        }

        /**
         * Pairs each distinct Param with its own controller; entries are searched linearly, only
         * ever added, and guarded by this list's lock.
         */
        private static ArrayList<Pair<Param, PersistentAppTaskManager.PersistentAppTaskController>> sSingleTaskControllerMap = new ArrayList<Pair<Param, PersistentAppTaskManager.PersistentAppTaskController>>();

        private final Param mParam;

        /**
         * The Param is fixed for the life of the task.
         */
        public ActivateSimsIfFindDeviceOpenSubTask(Param param) {
            mParam = param;
            XLogger.log(String.format("ActivateSimsIfFindDeviceOpenSubTask created: %s. ", mParam));
        }

        public ActivateSimsIfFindDeviceOpenSubTask(int simIndex, int activateMethod) {
            this(new Param(simIndex, activateMethod));
        }

        /**
         * Equal Params always get the same controller, so tasks for the same slot and method share
         * one, while other slots or methods get separate controllers.
         */
        public PersistentAppTaskManager.PersistentAppTask asTask() {
            synchronized (sSingleTaskControllerMap) {
                Pair<Param, PersistentAppTaskManager.PersistentAppTaskController> entry = null;
                for (Pair<Param, PersistentAppTaskManager.PersistentAppTaskController> i : sSingleTaskControllerMap) {
                    if (i.first.equals(mParam)) {
                        entry = i;
                        break;
                    }
                }
                if (entry == null) {
                    entry = new Pair<Param, PersistentAppTaskManager.PersistentAppTaskController>(mParam, PersistentAppTaskManager.buildSingleTaskController());
                    sSingleTaskControllerMap.add(entry);
                }
                return PersistentAppTaskBuilder.build(true, this, entry.second);
            }
        }

        @Override
        public void run(Context context) throws IOException, PersistentAppTaskBuilder.ProvisionInProcessException,
                com.xiaomi.finddevice.v2.net.SecurityManager.AccountException, MTService.MTServiceNotAvailableException,
                IRequestManager.RequestException, IRequestManager.OperationFailedException {
            if (!isFindDeviceOpen(context)) {
                XLogger.log("Find device not open. ");
                return;
            }

            XLogger.log(String.format("Find device is open. Activate sims: %s. ", mParam));

            // The slot count is reread on each iteration, and every slot is checked for a virtual
            // SIM on its own.
            if (mParam.simIndex == -1) {
                // all.
                for (int i = 0; i < CloudTelephonyManager.getMultiSimCount(); i++) {
                    startActivateSimIfNotVirtualSim(context, i, mParam.activateMethod);
                }
            } else {
                startActivateSimIfNotVirtualSim(context, mParam.simIndex, mParam.activateMethod);
            }
        }

        /**
         * Virtual SIM slots are skipped. Other slots go to ActivateManager with feature value 8,
         * the same bit the listener checks in its feature mask.
         */
        private static void startActivateSimIfNotVirtualSim(Context context, int simIndex, int activateMethod) {
            if (TelephonyManagerAdapter.isVirtualSimCard(context, simIndex)) {
                XLogger.log(String.format("Skip virtual SIM at %s. ", simIndex));
                return;
            }
            ActivateManager.get(context).startActivateSim(simIndex, activateMethod, null, false, null, 8);
        }
    }
}
