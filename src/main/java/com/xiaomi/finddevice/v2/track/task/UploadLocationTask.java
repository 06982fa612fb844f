/*
 * Uploads the stored location records to the server and falls back to SMS for some records when
 * the network upload does not finish. The task runnable reads the pending records from
 * TrackManager and batch-sends a subsample of at most 50 of them through ServerProtocol. On
 * success it removes the whole record list, not just the subsample. If the upload did not complete
 * and SMS permission is held, each record with flag bit 1 set has that bit cleared. It then gets
 * an SMS ticket and is texted through the first SIM slot that has a gateway.
 */
package com.xiaomi.finddevice.v2.track.task;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.finddevice.adapter.SmsManagerAdapter;
import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.common.task.PersistentAppTaskBuilder;
import com.xiaomi.finddevice.common.task.PersistentAppTaskManager;
import com.xiaomi.finddevice.common.util.PermissionUtil;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.SecurityManager;
import com.xiaomi.finddevice.v2.net.ServerProtocol;
import com.xiaomi.finddevice.v2.track.LocationRecord;
import com.xiaomi.finddevice.v2.track.TrackManager;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Arrays;

import miui.cloud.common.XLogger;
import miui.telephony.CloudTelephonyManager;

import org.json.JSONObject;

public class UploadLocationTask implements PersistentAppTaskBuilder.PersistentAppTaskRunnableRetry {

    /**
     * One controller shared by every task instance that build() creates.
     */
    private static PersistentAppTaskManager.PersistentAppTaskController singleTaskController = PersistentAppTaskManager.buildSingleTaskController();

    public static PersistentAppTaskManager.PersistentAppTask build() {
        return PersistentAppTaskBuilder.build(true, new UploadLocationTask(), singleTaskController);
    }

    @Override
    public void run(Context context) throws IOException, PersistentAppTaskBuilder.ProvisionInProcessException, SecurityManager.AccountException, MTService.MTServiceNotAvailableException, IRequestManager.RequestException, IRequestManager.OperationFailedException {
        TrackManager mgr = TrackManager.get(context);
        LocationRecord[] records = mgr.getRecords();

        // A null list means the tracking session has ended, unlike an empty list, which only means
        // there is nothing to send.
        if (records == null) {
            XLogger.log("getRecords: session ends. ");
            return;
        }

        if (records.length == 0) {
            XLogger.log("getRecords: empty location record list. ");
            return;
        }

        try {
            batchUploadByNetwork(context, records);
            // The full records array is removed, including items that batchUploadByNetwork dropped
            // while sampling.
            if (!mgr.removeRecords(context, records)) {
                XLogger.log("removeRecords: session ends. ");
            }
            // Setting records to null here is what stops the finally block from sending SMS after
            // a successful upload.
            records = null;
            XLogger.log("Succeed. ");
        } catch (InterruptedException e) {
            // These four exceptions are only logged, so run returns normally, but the finally
            // block still tries the SMS fallback.
            XLogger.log(e);
        } catch (IRequestManager.BadResponseException e) {
            XLogger.log(e);
        } catch (IRequestManager.RequestPrepareException e) {
            XLogger.log(e);
        } catch (SecurityManager.NullDeviceCredentialException e) {
            XLogger.log(e);
        } catch (IRequestManager.OperationFailedException e) {
            XLogger.log(e);
            // These exceptions are rethrown to the task framework after the finally block has run
            // its SMS fallback.
            throw e;
        } catch (IRequestManager.RequestException e) {
            XLogger.log(e);
            throw e;
        } catch (IOException e) {
            XLogger.log(e);
            throw e;
        } catch (MTService.MTServiceNotAvailableException e) {
            XLogger.log(e);
            throw e;
        } finally {
            if (!PermissionUtil.hasSmsPermission(context)) {
                XLogger.log("has no sms permission.");
                records = null;
            }

            if (records != null) {
                // 某些记录网络上传错误, SMS 补救
                for (LocationRecord record : records) {
                    // Clearing the bit and saving the record before sending means a record is not
                    // texted again on a later run unless the bit is set anew.
                    if ((record.getFlags() & 1) != 0) {
                        LocationRecord.LocationRecordBuilder builder = record.toBuilder();
                        // 清除 flag
                        builder.flags = builder.flags & (~1);
                        // A failed replace means the session has ended, so the remaining records
                        // are skipped.
                        if (!mgr.replaceRecord(context, record, builder.build())) {
                            XLogger.log("session ends");
                            break;
                        }
                        if (mgr.applySMSTicket(context)) {
                            uploadBySMS(context, record.getEncodedBinary());
                        } else {
                            XLogger.log("Failed to apply a SMS ticket. ");
                        }
                    }
                }
            }
        }
    }

    private void batchUploadByNetwork(Context context, LocationRecord[] records) throws MTService.MTServiceNotAvailableException, InterruptedException, IRequestManager.BadResponseException, IRequestManager.RequestException, IRequestManager.RequestPrepareException, SecurityManager.NullDeviceCredentialException, IRequestManager.OperationFailedException, IOException {
        XLogger.log("Unselected", records.length, Arrays.toString(records));
        // Only the local variable is reassigned, so the caller's array is left whole.
        records = selectUploadItems(records, 50);
        XLogger.log("Selected", records.length, Arrays.toString(records));

        ServerProtocol protocol = ServerProtocol.obtain(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context));
        try {
            JSONObject[] jsons = new JSONObject[records.length];

            for (int i = 0; i < jsons.length; i++) {
                jsons[i] = records[i].getEncodedJSON();
            }

            protocol.sendCommandExecInfoBatch(jsons);
        } finally {
            // The protocol is released even when encoding or sending throws.
            protocol.release();
        }
    }

    private void uploadBySMS(Context context, String smsContent) {
        XLogger.log(smsContent);

        // Slots are tried in index order and the loop stops at the first slot that accepts the
        // message.
        for (int i = 0, n = CloudTelephonyManager.getMultiSimCount(); i < n; i++) {
            if (trySendSMSBySlot(context, i, smsContent)) {
                XLogger.log("Sent. ");
                break;
            } else {
                XLogger.log(String.format("Slot %d failed. ", i));
            }
        }
    }

    // 在一组元素中挑选至多 maxNum 个元素
    // 使其能恰好保留结尾元素并尽量离散抽样
    private static <T> T[] selectUploadItems(T[] src, int maxNum) {
        // Example: 10 items with maxNum 4 give invalidSize 6, freqBase 2 and freqFix 0, so indices
        // 0, 3, 6 and 9 are taken and the last item is kept.
        if (maxNum < 0) {
            throw new IllegalArgumentException("maxNum < 0");
        }

        int invalidSize = src.length - maxNum;
        if (invalidSize <= 0) {
            return src;
        }

        @SuppressWarnings("unchecked")
        T[] ans = (T[]) Array.newInstance(src.getClass().getComponentType(), maxNum);

        // With maxNum 0 a non-empty source yields an empty array, and with maxNum 1 it yields only
        // the final element.
        if (ans.length == 0) {
            return ans;
        } else if (ans.length == 1) {
            ans[0] = src[src.length - 1];
            return ans;
        }

        // The skipped items are spread over the ans.length - 1 gaps, and the first freqFix gaps
        // each skip one extra item so the last pick lands on the final element.
        int freqBase = invalidSize / (ans.length - 1); // 非负数
        int freqFix = invalidSize % (ans.length - 1); // 非负数

        int srcPos;
        int dstPos;

        srcPos = 0;
        dstPos = 0;

        // Example: 53 items with maxNum 50 give freqBase 0 and freqFix 3, which picks 0, 2, 4 and
        // 6 and then every item up to index 52, filling exactly 50 slots.
        while (srcPos < src.length) {
            ans[dstPos++] = src[srcPos++];

            srcPos += freqBase;

            if (freqFix != 0) {
                srcPos += 1;
                freqFix -= 1;
            }
        }

        return ans;
    }

    private static boolean trySendSMSBySlot(Context context, int slot, String text) {
        XLogger.log(String.format("Slot: %d. ", slot));

        String simOperator = CloudTelephonyManager.getSimOperator(context, slot);
        XLogger.log(String.format("Operator: %s. ", simOperator));

        // A slot with no operator code has no SIM to send through, so the next slot is tried.
        if (TextUtils.isEmpty(simOperator)) {
            XLogger.log("Empty op. ");
            return false;
        }

        String sdn = TrackManager.get(context).getSMSGateway(simOperator);
        XLogger.log(String.format("Gateway: %s. ", sdn));

        if (TextUtils.isEmpty(sdn)) {
            XLogger.log("Empty gateway. ");
            return false;
        }

        XLogger.log("Send SMS. ");

        // True is returned once the send is handed off, and delivery is not checked.
        SmsManagerAdapter.sendSmsBySlot(context, slot, text, sdn);

        return true;
    }

}
