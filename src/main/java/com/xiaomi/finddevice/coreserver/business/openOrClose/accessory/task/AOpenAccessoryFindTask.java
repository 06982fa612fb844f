/*
 * Opens the find feature for one accessory as a chain of four steps that runTaskAtStep hands back
 * one at a time: open find in the cloud, refresh local device data, send the open-find command to
 * the accessory, then report the setup stage to the cloud. Every step reads from and writes to the
 * shared AccessoryOpenBean, including the success or error stage codes. The cloud result kept by
 * the first step is read later by fillCmdParamsIfNeed and updateDataImmediately, so the steps must
 * run in this order. Subclasses can override the channel, send-condition and key-filling hooks.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task;

import response.BindInfoResponse;
import response.ResponseContent;
import response.ResponseSpecResult;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.SpecResponseParseHelper;
import com.xiaomi.finddevice.coreserver.business.sync.ReportForFirstOpenAccessoryBusiness;
import com.xiaomi.finddevice.coreserver.business.sync.ReportForFirstOpenAccessoryMission;
import com.xiaomi.finddevice.protocol.AccessoryOpenResult;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import account.auth.FindService;
import account.auth.CloudApi;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.device.command.ChannelInfo;
import app.device.command.CmdSender;
import app.device.command.KeyInfo;

import encoding.Base64Util;

import app.proxy.Logger;

import wearable.protocol.Region;

import callback.CommandCallback2;

public abstract class AOpenAccessoryFindTask extends StepTask {
    private static final String TAG = "OpenAccessoryOperation_AOpenAccessoryFindTask";

    /**
     * Has a count of 1 and belongs to the task instance; whichever command callback fires first
     * releases the thread waiting in sendOpenFindCommand.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    private final AccessoryOpenBean mParams;
    private AccessoryOpenResult accessoryOpenResult;

    /**
     * Becomes true only once sendOpenFindCommand passes its conditions; reportSetupStatus does
     * nothing while it is false.
     */
    private boolean isNeedReportSetupState = false;
    /**
     * Stage value sent to the cloud: it stays 0 unless the accessory's command response parses as
     * a success, which sets it to 1.
     */
    private int setUpStage = 0;

    public AOpenAccessoryFindTask(AccessoryOpenBean params) {
        super(params);
        this.mParams = params;
    }

    /**
     * 每类配件构建构建自身的通道信息
     */
    public ChannelInfo buildChannelInfo() {
        // When called from sendOpenFindCommand, the fid has already been replaced by the cloud
        // result's fid in fillCmdParamsIfNeed, unless a subclass overrides that hook.
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setFid(mParams.getFid());
        channelInfo.setExtraData(mParams.getLyraDid());
        channelInfo.setEdrAddress(mParams.getMac());
        // 此通道为具体配件通道号，由子类构建自身信息
        channelInfo.setChannel(mParams.getAccessoryType().getChannel());
        return channelInfo;
    }

    /**
     * 检查当前配件开启查找时（创建密钥后）是否需要下发指令，需要配件自行判断自己的逻辑
     */
    public boolean checkSendCmdConditions() throws TaskException {
        // By default the command is always sent. Returning false skips both the command and the
        // later setup-stage report.
        return true;
    }

    /**
     * 子类按需填充，如果没有需要外部控制转入的密钥，需要本类内部获取后填充
     */
    public void fillCmdParamsIfNeed() throws TaskException {
        // Needs openCloudFind to have stored accessoryOpenResult. A null primary key stays null in
        // KeyInfo, but the secondary key and the find request are decoded without any null check.
        mParams.setFid(accessoryOpenResult.fid);
        String primaryKey = accessoryOpenResult.sessionInfo.primaryKey;
        byte[] primaryKeyBytes = primaryKey != null ? Base64Util.decode(primaryKey) : null;
        mParams.setKeyInfo(new KeyInfo(primaryKeyBytes, Base64Util.decode(accessoryOpenResult.sessionInfo.secondaryKey)));
        mParams.setFindRequest(Base64Util.decode(accessoryOpenResult.findRequest));
    }

    @Override
    public void onFinish() {
        // Passes the shared bean to doFinish so its accumulated stage codes and responses are
        // available when the task ends.
        doFinish(mParams);
    }


    public void openCloudFind() throws TaskException {
        try {
            // The accessory's identifying fields from the bean are sent in one cloud call. On
            // success, the result is kept both in this field and in the bean for later steps.
            accessoryOpenResult = FindDeviceStatusManagerInternal.get(mParams.getContext()).openAccessoryFind(
                    mParams.getContext(),
                    mParams.getGetAccessoryInfoResponse(),
                    mParams.getAccessoryType().getValue(),
                    mParams.getSn(),
                    mParams.getMac(),
                    mParams.getModelName(),
                    mParams.getIsSupportNewFind(),
                    mParams.getDeviceName(),
                    mParams.getProductDid(),
                    mParams.getSkuId(),
                    mParams.getIconId(),
                    mParams.getLyraDid(),
                    mParams.getExternalDid()
            );
            mParams.setOpenCloudResponse(accessoryOpenResult);
            mParams.setStageSuccessCode(1200);
        } catch (Exception e) {
            // Each specific FindService exception gets its own code, for example
            // RegionNotSupportedException gives 1209. Any other exception gives 1202. After that
            // the task is broken with the original exception.
            Logger.error(TAG, "open cloud accessory find failed : " + e);
            if (e instanceof FindService.DeviceAlreadyBoundException) {
                mParams.setStageErrorCode(1203);
            } else if (e instanceof FindService.MachineVerifyFailedException) {
                mParams.setStageErrorCode(1204);
            } else if (e instanceof FindService.ComponentMismatchException) {
                mParams.setStageErrorCode(1205);
            } else if (e instanceof FindService.OpenNotAllowedException) {
                mParams.setStageErrorCode(1206);
            } else if (e instanceof FindService.SensitiveWordException) {
                mParams.setStageErrorCode(1207);
            } else if (e instanceof FindService.AlreadyBoundException) {
                mParams.setStageErrorCode(1208);
            } else if (e instanceof FindService.RegionNotSupportedException) {
                mParams.setStageErrorCode(1209);
            } else {
                mParams.setStageErrorCode(1202);
            }
            breakTaskByException(e);
        }
    }

    public void reportSetupStatus() throws TaskException {
        // Runs only if the command step actually sent a command. When conditions skipped it, no
        // stage code is recorded here.
        if (isNeedReportSetupState) {
            try {
                // Reports the cloud fid with setUpStage: 1 after a parsed successful response, 0
                // after an error callback or a failed parse.
                CloudApi.create(mParams.getContext(), DeviceTypeBasedFactory.getDeviceCredentialManager(mParams.getContext())).setAccessoryStage(mParams.getFid(), setUpStage);
                mParams.setSetUpFindStage(true);
                mParams.setStageSuccessCode(1230);
            } catch (Exception e) {
                Logger.error(TAG, "report open find setup status failed : " + e);
                mParams.setSetUpFindStage(false);
                mParams.setStageErrorCode(1231);
            }
        }
    }

    @Override
    public RunTaskStep runTaskAtStep(RunTaskStep step) throws TaskException {
        // A null step means the chain is starting, so it begins with the cloud open.
        if (step == null) {
            return AOpenAccessoryFindTaskStep.OPEN_CLOUD_FIND;
        } else if (AOpenAccessoryFindTaskStep.OPEN_CLOUD_FIND == step) {
            openCloudFind();
            return AOpenAccessoryFindTaskStep.UPDATE_DATA_IMMEDIATELY;
        } else if (AOpenAccessoryFindTaskStep.UPDATE_DATA_IMMEDIATELY == step) {
            updateDataImmediately();
            return AOpenAccessoryFindTaskStep.SEND_OPEN_FIND_COMMAND;
        } else if (AOpenAccessoryFindTaskStep.SEND_OPEN_FIND_COMMAND == step) {
            sendOpenFindCommand();
            return AOpenAccessoryFindTaskStep.REPORT_SETUP_STATE;
        } else if (AOpenAccessoryFindTaskStep.REPORT_SETUP_STATE == step) {
            reportSetupStatus();
            // Returning null ends the step chain after the setup report.
            return null;
        } else {
            // Any step object other than these four constants is rejected. Steps are compared by
            // identity.
            throw new IllegalStateException("should not reach here");
        }
    }

    public void sendOpenFindCommand() throws TaskException {
        // Returning here leaves isNeedReportSetupState false, so the REPORT_SETUP_STATE step does
        // nothing afterward.
        if (!checkSendCmdConditions()) {
            Logger.info(TAG, "no need send cmd");
            return;
        }

        // Set before the command is sent, so the cloud gets a stage report even when the command
        // later fails. In that case the report carries stage 0.
        isNeedReportSetupState = true;
        fillCmdParamsIfNeed();
        // Sending is asynchronous. This thread then waits on the latch, so the bean fields written
        // in the callbacks are visible to it once await returns.
        CmdSender.INSTANCE.sendCmdOwnerSpec(
                buildChannelInfo(),
                mParams.getKeyInfo(),
                mParams.getFindRequest(),
                new CommandCallback2() {
                    @Override
                    public void onCommandResponse(String address, String fid, ResponseSpecResult responseSpecResult, byte[] rspData) {
                        Logger.info(TAG, "send open accessory find spec response success - responseSpecResult : " + responseSpecResult.toString());
                        // Only a response that SpecResponseParseHelper accepts counts as success
                        // (1220). Any other response records 1224 and leaves setUpStage at 0.
                        boolean isHandleSuccess = SpecResponseParseHelper.parseResponse(responseSpecResult);
                        if (isHandleSuccess) {
                            mParams.setOpenAccessoryResponse(responseSpecResult);
                            mParams.setStageSuccessCode(1220);
                            setUpStage = 1;
                        } else {
                            mParams.setStageErrorCode(1224);
                        }
                        // Counted down after the bean and setUpStage are written, so the waiting
                        // thread sees the final values.
                        latch.countDown();
                    }

                    @Override
                    public void onErrCode(String address, String fid, Long nonceTs, Integer errorCode, String errorMsg) {
                        Logger.error(TAG, "send open accessory find spec response failed - errorCode : " + errorCode + ", errorMsg: " + errorMsg);
                        // Error callbacks all map to 1221, whatever the errorCode is. It is only
                        // logged.
                        mParams.setStageErrorCode(1221);
                        latch.countDown();
                    }
                }
        );
        try {
            // Waits with no timeout until one of the two callbacks runs.
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and stops the step chain after recording this error code.
            Thread.currentThread().interrupt();
            mParams.setStageErrorCode(1223);
            breakTaskByException(e);
        }
    }


    public void updateDataImmediately() {
        // Looks for the bound did in the accessory info response. When several regions hold a
        // BindInfoResponse, the last one found wins. If none is found, did stays -1 and is passed
        // on as the string "-1".
        ResponseSpecResult bindResponse = mParams != null
                ? mParams.getGetAccessoryInfoResponse()
                : null;
        long did = -1;
        if (bindResponse != null && bindResponse.getResponseMap() != null) {
            for (Map.Entry<Region, ResponseContent> entry :
                    bindResponse.getResponseMap().entrySet())
            {
                ResponseContent value = entry.getValue();
                if (value instanceof BindInfoResponse) {
                    BindInfoResponse bindInfoResponse = (BindInfoResponse) value;
                    if (bindInfoResponse != null) {
                        did = bindInfoResponse.getDid();
                    }
                }
            }
        }
        // Defaults to an empty map so a missing accessory info response still gives the report a
        // map. Otherwise the response's region map is passed through.
        Map propertyResponse = new HashMap();
        if(mParams != null && mParams.getGetAccessoryInfoResponse() != null){
            propertyResponse = mParams.getGetAccessoryInfoResponse().getResponseMap();
        }
        try {
            // Any exception while starting the report, such as a missing cloud response, is only
            // logged, so this step never stops the chain.
            ReportForFirstOpenAccessoryBusiness.getInstance().startFirstOpenReportMission(
                    mParams.getContext(),
                    String.valueOf(did),
                    mParams.getOpenCloudResponse().fid,
                    propertyResponse,
                    mParams.getAccessoryType().getValue(),
                    new ReportForFirstOpenAccessoryMission.FirstOpenReportCallback() {
                        @Override
                        public void onReportFinished() {
                            // On success the cloud result is stored as accessory info before the
                            // device list refresh, so the refreshed list can include it. On
                            // failure the list is refreshed without storing anything.
                            DeviceDataManager.INSTANCE.insertDeviceAccessoryInfo(
                                    mParams.getOpenCloudResponse());
                            DeviceListBusiness.getInstance()
                                    .updateListIfInFront();
                        }

                        @Override
                        public void onReportFailed(Exception e) {
                            DeviceListBusiness.getInstance()
                                    .updateListIfInFront();
                            Logger.error(TAG,
                                    "FirstOpenReport failed: "
                                    + e);
                        }
                    });
        } catch (Exception e) {
            Logger.error(TAG,
                    "update data immediately failed : "
                    + e);
        }
    }
    /**
     * Step constants that runTaskAtStep compares with ==, so callers must pass these shared
     * instances rather than new objects with the same name.
     */
    public static class AOpenAccessoryFindTaskStep extends RunTaskStep {
        public static final AOpenAccessoryFindTaskStep OPEN_CLOUD_FIND = new AOpenAccessoryFindTaskStep("OPEN_CLOUD_FIND");
        public static final AOpenAccessoryFindTaskStep UPDATE_DATA_IMMEDIATELY = new AOpenAccessoryFindTaskStep("UPDATE_DATA_IMMEDIATELY");
        public static final AOpenAccessoryFindTaskStep SEND_OPEN_FIND_COMMAND = new AOpenAccessoryFindTaskStep("SEND_OPEN_FIND_COMMAND");
        public static final AOpenAccessoryFindTaskStep REPORT_SETUP_STATE = new AOpenAccessoryFindTaskStep("REPORT_SETUP_STATE");

        public AOpenAccessoryFindTaskStep(String name) {
            super(name);
        }
    }
}
