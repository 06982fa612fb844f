/*
 * Runs the account-binding step of a multi-step dialog. createView must run before onShow, because
 * it stores the context, controller and navigator and inflates the root view that all UI helpers
 * read. onShow keeps the screen on, may start a package auto-install, shows the connecting state
 * and runs bindDevice in the background. bindDevice stops with a limit view when the account
 * feature query returns false. Otherwise it records a start event and passes a BindCallback to
 * IotCmdManager, whose result ends the step, queries the device owner or shows the linked result.
 * onDismiss clears the keep-screen-on flag.
 */
package wellavo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.galnero.device.pipelayer.channels.bean.ScanFDevice;
import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.protocol.MaskInfo;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import util.ScreenUtils;

import app.autoinstall.AppAutoInstallTask;
import app.bluetooth.DeviceUtils;
import app.bluetooth.FindFeatureHelper;
import app.command.IotCmdManager;
import app.device.common.AccountHelper;
import app.proxy.Logger;
import app.stat.StatTracker;
import bind.BindListener;
import account.auth.CloudApi;
import account.auth.FindService;

import miui.accounts.ExtraAccountManager;

import miuix.appcompat.app.NoticeDialog;
import miuix.appcompat.app.MultiStepDialog;

/**
 * 绑定账号步骤
 * 负责执行设备绑定操作，查询Mask信息，处理国际账号限制
 */
public class AssociateAccountStep implements DialogStep {
    public final StepId stepId;
    public StepController controller;
    public StepNavigator navigator;
    public Context context;
    /**
     * Set to true only by handleInternationalAccount when the feature query returns false. Nothing
     * here resets it, so it stays true for the life of this step object.
     */
    public boolean internationalAccount;
    /**
     * Created lazily on the first install attempt and then kept, so a later onShow can use
     * isInFlight to see an install still running instead of starting a second one.
     */
    public AppAutoInstallTask autoInstallTask;
    /**
     * Null until createView runs; onShow, updateIconLayout and the result views all look up their
     * child views here.
     */
    public View rootView;

    /**
     * 构造函数
     * @param stepId 步骤ID
     */
    public AssociateAccountStep(StepId stepId) {
        this.stepId = stepId;
    }


    /**
     * 获取步骤名称
     * @return 步骤ID字符串
     */
    @Override
    public String getStepName() {
        return stepId.getStepId();
    }

    /**
     * 对话框显示时的回调
     * 初始化UI并开始绑定流程
     * @param dialog 对话框实例
     */
    @Override
    public void onShow(MultiStepDialog dialog) {
        // Returns before touching the window or starting a bind once the controller reports it has
        // been destroyed.
        if (controller.isDestroyed()) {
            return;
        }

        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        installFindMyIfNeeded();

        String iotCustomName = controller.getCustomName();
        // With no custom name the existing message is left as it is; only the title is always
        // replaced.
        if (!TextUtils.isEmpty(iotCustomName)) {
            controller.setMessage(context.getString(R.string.finddevice_iot_discover_xiaomi_iot_custom, iotCustomName));
        }
        controller.setTitle(context.getString(R.string.finddevice_iot_connecting));
        controller.setButtonVisibility(DialogInterface.BUTTON_POSITIVE, View.GONE);
        // Clears any account name left from a previous show, so only the connecting title and
        // message are visible.
        controller.setAccountName("");

        // Passing true selects the 28.5dp margins and leaves the icon size from the layout
        // untouched.
        updateIconLayout(true);

        String accountUserName = controller.getAccountUserName();
        // A null user name means no bind can be sent, so the step ends at once with RESULT_FAILED
        // and no icon is loaded.
        if (accountUserName == null) {
            controller.finishWithResult(StepController.RESULT_FAILED);
        } else {
            ImageView iconView = (ImageView) rootView.findViewById(R.id.icon_view);
            controller.setIconView(iconView);
            controller.loadIcon(iconView, controller.getIconUrl(), 1);

            // The bind runs off the main thread because bindDevice does a synchronous feature
            // query and account reads; UI changes come back through runOnMainThread.
            controller.runInBackground(() -> bindDevice(accountUserName));
        }
    }

    /**
     * 创建视图
     * @param context 上下文
     * @param controller 控制器
     * @param navigator 导航器
     * @return 根视图
     */
    @Override
    public View createView(Context context, StepController controller, StepNavigator navigator) {
        this.context = context;
        this.controller = controller;
        this.navigator = navigator;

        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_flow_associate_account, null);
        return rootView;
    }

    /**
     * 错误码：需查询设备归属信息
     */
    public static final int ERROR_CODE_VERIFY = -14;
    
    /**
     * 错误码：账号限制
     */
    public static final int ERROR_CODE_LIMIT = -17;

    /**
     * 处理国际账号
     * 检查账号类型，如果是国际账号则显示限制界面
     * @param xiaomiAccount 小米账号
     * @param accUserName 账号用户名
     * @param avatarUrl 头像URL
     * @return 是否为国际账号
     */
    public final boolean handleInternationalAccount(Account xiaomiAccount, String accUserName, String avatarUrl) {
        // With no account there is nothing to query, so the account is treated as unrestricted and
        // binding goes ahead.
        if (xiaomiAccount == null) {
            Logger.debug("checkAndHandleInternationalAccount: account is null, skip handling");
            return false;
        }
        boolean isInternationalAccount = false;
        // queryEnable returns a tri-state Boolean for the "mi_tag" feature of this account: null
        // when the query failed, false when the feature is off, true when it is on.
        Boolean result = FindFeatureHelper.queryEnable(Application.getCurrent(), xiaomiAccount.name, "mi_tag");
        Logger.debug("FindFeatureHelper result (sync): " + result);
        // Only an explicit false blocks binding. For example, null returns false and bindDevice
        // continues, while false shows the limit view and returns true.
        if (result == null) {
            Logger.warn("checkAndHandleInternationalAccount: query failed, skip handling");
            isInternationalAccount = false;
        } else if (!result) {
            internationalAccount = true;
            // Posted to the main thread because this method is reached from bindDevice on a
            // background thread, and the limit view changes views.
            controller.runOnMainThread(() -> showAccountLimit(accUserName, avatarUrl));
            Logger.debug("checkAndHandleInternationalAccount: detected international account");
            isInternationalAccount = true;
        }  else {
            isInternationalAccount = false;
        }
        return isInternationalAccount;
    }

    /**
     * 显示账号限制界面
     * @param accUserName 账号用户名
     * @param avatarUrl 头像URL
     */
    public final void showAccountLimit(String accUserName, String avatarUrl) {
        updateAccountLimitView(accUserName, avatarUrl);
    }

    /**
     * 查找扫描到的设备
     * 从controller的extra或ScanResult中获取IoT设备信息
     * @return IoT设备对象，如果未找到则返回null
     */
    public final ScanFDevice findScannedDevice() {
        // Prefers a device already stored in the controller extras. Only when that is absent is
        // the raw BLE ScanResult converted, and with neither available null is returned.
        ScanFDevice iotDevice = controller.getExtra(StepController.KEY_SCANNED_DEVICE);
        if (iotDevice != null) {
            return iotDevice;
        }

        ScanResult scanResultFromBle = controller.getScanResult();
        if (scanResultFromBle == null) {
            Logger.error(getTag(), "scanResultFromBle is null, return!");
            return null;
        }
        return IotCmdManager.getInstance().toScanFDevice(scanResultFromBle);
    }

    /**
     * 绑定设备
     * 执行绑定操作，处理验证错误、限制错误和成功/失败回调
     * @param accountName 账号名称
     */
    public final void bindDevice(String accountName) {
        // Name and avatar default to empty strings when there is no account. getUserData returns
        // null for a missing key, so either value may still be null.
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        String accUserName = "";
        String avatarUrl = "";
        if (xiaomiAccount != null) {
            accUserName = AccountManager.get(context).getUserData(xiaomiAccount, "acc_user_name");
            avatarUrl = AccountManager.get(context).getUserData(xiaomiAccount, "acc_avatar_url");
        }
        // Checked before anything else, so a restricted account never reaches the start event or
        // the bind call.
        boolean isInternationalAccount = handleInternationalAccount(xiaomiAccount, accUserName, avatarUrl);
        if (isInternationalAccount) {
            Logger.debug(getTag(), "account is internationalAccount, return!");
            return;
        }
        try {
            // One random id is made per bind attempt. It goes both to trackBindStart and into the
            // BindCallback, so the start and end statistics events share the same task_id.
            String uuid = UUID.randomUUID().toString();
            //即将开始绑定,上报时间
            trackBindStart(findScannedDevice(), uuid);
        
            final String finalAccUserName = accUserName;
            final String finalAvatarUrl = avatarUrl;
        
            // The outcome arrives later through BindCallback, not through this call; only
            // exceptions thrown synchronously here reach the catch below.
            IotCmdManager.getInstance().bindDevice(
                    accountName,
                    findScannedDevice(),
                    new BindCallback(uuid, finalAccUserName, finalAvatarUrl));
        
        } catch (Exception e) {
            Logger.error(getTag(), "bindDevice Exception:" + e);
            // Any exception while starting the bind ends the step as failed; no end event is
            // tracked on this path.
            controller.finishWithResult(StepController.RESULT_FAILED);
        }
    }

    /**
     * 更新账号限制视图
     * 显示国际账号限制界面，包括标题、按钮和图标
     * @param accUserName 账号用户名
     * @param avatarUrl 头像URL
     */
    public final void updateAccountLimitView(String accUserName, String avatarUrl) {
        // Passing false switches the icon to 38dp margins and a fixed 100dp square, the same
        // layout used after a successful bind.
        boolean isConnecting = false;
        updateIconLayout(isConnecting);

        controller.setAccountName(accUserName);
        controller.setMessage(context.getString(R.string.finddevice_iot_cant_linked_to_mi_account));
        controller.setButtonText(context.getString(R.string.finddevice_iot_got_it));

        TextView accountView = (TextView) rootView.findViewById(R.id.find_view);
        // The null check lets this run with a layout that lacks find_view. The description is
        // formatted with the device's custom name.
        if (accountView != null) {
            accountView.setText(context.getString(R.string.finddevice_iot_account_limit_desc, controller.getCustomName()));
            accountView.setVisibility(View.VISIBLE);
        }

        ImageView iconView = (ImageView) rootView.findViewById(R.id.icon_view);
        // Shows the account avatar in place of the device icon, with the default drawable used
        // both while loading and on a failed load.
        loadIconSafely(iconView, avatarUrl, R.drawable.dialog_default_icon);
    }

    /**
     * 加载图标
     * 安全地加载图片，会检查Activity状态
     * @param iconView 图标视图
     * @param url 图片URL
     * @param placeholderRes 占位符资源ID
     */
    public final void loadIconSafely(ImageView iconView, String url, int placeholderRes) {
        // Skips the load when the view is missing or detached from its window, so no request
        // targets a view that is no longer shown.
        if (iconView == null || !ViewCompat.isAttachedToWindow(iconView)) {
            Logger.error("GlideSafe", "ImageView 已经不在窗口上，取消加载");
            return;
        }

        Context ctx = iconView.getContext();
        if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            // Glide.with refuses a destroyed Activity, so the request is moved to the application
            // context, which is not tied to the Activity lifecycle.
            if (activity.isFinishing() || activity.isDestroyed()) {
                ctx = ctx.getApplicationContext();
            }
        }

        // circleCrop renders the image as a circle; one resource serves as both the loading
        // placeholder and the error image.
        Glide.with(ctx)
                .load(url)
                .circleCrop()
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .into(iconView);
    }

    /**
     * 对话框销毁时的回调
     * 清除屏幕常亮标志
     */
    @Override
    public void onDismiss() {
        // Runs the interface default first. The null check covers a dismiss that arrives before
        // createView has stored a context.
        DialogStep.super.onDismiss();
        if (context == null) {
            return;
        }

        // Unlike onShow, this checks the type before casting, so a context that is not an Activity
        // is simply ignored.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 更新图标布局
     * 根据是否处于连接中调整图标边距和尺寸
     * @param isConnecting 是否连接中
     */
    public final void updateIconLayout(boolean isConnecting) {
        ImageView iconView = (ImageView) rootView.findViewById(R.id.icon_view);

        // Worked values: isConnecting true gives 28.5dp top and bottom margins, and false gives
        // 38dp each, both converted to pixels by ScreenUtils.dpToPx.
        int topMargin = ScreenUtils.dpToPx(context, isConnecting ? 28.5f : 38f);
        int bottomMargin = ScreenUtils.dpToPx(context, isConnecting ? 28.5f : 38f);
        int width = ScreenUtils.dpToPx(context, 100f);

        // Assumes icon_view sits in a LinearLayout; otherwise this cast throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        params.topMargin = topMargin;
        params.bottomMargin = bottomMargin;

        // Only the non-connecting state forces a 100dp by 100dp size. The connecting state keeps
        // whatever width and height the params already hold.
        if (!isConnecting) {
            params.width = width;
            params.height = width;
        }

        // Setting the params back makes the view lay out again, so the new margins take effect.
        iconView.setLayoutParams(params);
    }

    public boolean isInternationalAccount() {
        return internationalAccount;
    }

    /**
     * 跟踪绑定开始事件
     * 记录绑定操作的开始时间和相关信息
     * @param iotDevice IoT设备对象
     * @param uuid 任务唯一标识
     */
    public final void trackBindStart(final ScanFDevice iotDevice, final String uuid) {
        // Runs in the background and catches every exception, so a statistics failure, such as a
        // null device making getDeviceType throw, is only logged and never stops the bind.
        controller.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug(getTag(),"trackBindStart");
                    Map<String, Object> data = new HashMap<>();
                    // The timestamp is stored as a string of epoch milliseconds.
                    data.put("start_time", String.valueOf(System.currentTimeMillis()));
                    data.put("dev_type", iotDevice.getDeviceType());
                    data.put("dev_model", iotDevice.getAddress());
                    Intent dataIntent = (Intent) controller.getExtra(StepController.KEY_DATA_INTENT);
                    // bind_mode holds the FIND_DEVICE_PID int extra of the data intent, or -1 when
                    // there is no intent or no such extra.
                    data.put("bind_mode", dataIntent != null ? dataIntent.getIntExtra("FIND_DEVICE_PID", -1) : -1);
                    // The account is reported only in the hashed form returned by AccountHelper.
                    data.put("mask_userid", AccountHelper.getHashedAccountName(Application.getCurrent()));
                    data.put("task_id", uuid);
                    StatTracker.getInstance().trackStatistic("start_bind_device", data);
                } catch (Exception e) {
                    Logger.error(getTag(),"trackBindStart Exception:" + e);
                }
            }
        });
    }

    /**
     * 跟踪绑定结束事件
     * 记录绑定操作的结束时间、结果和相关信息
     * @param iotDevice IoT设备对象
     * @param uuid 任务唯一标识
     * @param result 绑定结果
     * @param error 错误信息
     */
    public final void trackBindEnd(final ScanFDevice iotDevice, final String uuid, final boolean result, final String error) {
        // Uses the same background pattern and keys as trackBindStart, but with end_time in place
        // of start_time, plus result and failed_reason.
        controller.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug(getTag(), "trackBindEnd");
                    Map<String, Object> data = new HashMap<>();
                    data.put("end_time", String.valueOf(System.currentTimeMillis()));
                    data.put("dev_type", iotDevice.getDeviceType());
                    data.put("dev_model", iotDevice.getAddress());
                    data.put("mask_userid",  AccountHelper.getHashedAccountName(Application.getCurrent()));
                    data.put("task_id", uuid);
                    Intent dataIntent = (Intent) controller.getExtra(StepController.KEY_DATA_INTENT);
                    data.put("bind_mode", dataIntent != null ? dataIntent.getIntExtra("FIND_DEVICE_PID", -1) : -1);
                    // On success result is true and failed_reason is empty; on failure result is
                    // false and failed_reason holds the error message.
                    data.put("result", result);
                    data.put("failed_reason", error);
                    controller.getIconUrl();
                    StatTracker.getInstance().trackStatistic("end_bind_device", data);

                } catch (Exception e) {
                    Logger.error(getTag(), "trackBindEnd Exception:" + e);
                }
            }
        });
    }

    /**
     * Each check below returns early with a log line. The install task starts only when the data
     * intent exists, the APK file is present at the given path, the package is not yet installed,
     * the intent flag should_show_find_myself is true and no task is already running.
     */
    public final void installFindMyIfNeeded() {
        Intent intent = (Intent) controller.getExtra(StepController.KEY_DATA_INTENT);
        if (intent == null) {
            Logger.error(getTag(), "installFindMyIfNeed: skip, intent is null");
            return;
        }
        String miuiFindMyApkPath = "/product/data-app/MIUIFindMy/MIUIFindMy.apk";
        // The file check asks whether the system image ships the APK; without it there is nothing
        // to install.
        if (!DeviceUtils.fileExists(miuiFindMyApkPath)) {
            Logger.info(getTag(), "installFindMyIfNeed: skip, ROM not contains FindMy");
            return;
        }

        String findMyPackageName = "com.miui.findmy";
        if (DeviceUtils.isPackageInstalled(context, findMyPackageName)) {
            Logger.info(getTag(), "installFindMyIfNeed: skip, already installed");
            return;
        }
        // Defaults to false when the extra is missing, so the install happens only when the intent
        // asks for it.
        boolean shouldShowFindMyself = intent.getBooleanExtra("should_show_find_myself", false);
        if (!shouldShowFindMyself) {
            Logger.info(getTag(), "installFindMyIfNeed: skip, flag should_show_find_myself = false");
            return;
        }

        if (autoInstallTask == null) {
            autoInstallTask = new AppAutoInstallTask(context, findMyPackageName);
        }
        // The reused task's isInFlight stops a second install from starting while the first one
        // still runs, for example when onShow is called again.
        if (autoInstallTask.isInFlight()) {
            Logger.warn(getTag(),"installFindMyIfNeed: skip, autoInstallTask is already running");
            return;
        }
        Logger.info(getTag(),"installFindMyIfNeed: start auto install task");
        autoInstallTask.exec();
    }

    /**
     * Receives the asynchronous outcome of one IotCmdManager.bindDevice attempt. It keeps that
     * attempt's task id for the end event, plus the account name and avatar shown on success.
     */
    public class BindCallback implements BindListener {

        public final String taskId;
        public final String accUserName;
        public final String avatarUrl;

        public BindCallback(final String taskId,
                            final String accUserName,
                            final String avatarUrl) {
            this.taskId = taskId;
            this.accUserName = accUserName;
            this.avatarUrl = avatarUrl;
        }

        @Override
        public void onBindError(String bleAddress, int errorCode, String msg) {
            Logger.error(getTag(), "bindDevice error, msg:" + msg);
            Logger.error(getTag(), "bindDevice error, code" + errorCode);
            // The end event is recorded first, for every error code, before the error is routed.
            trackBindEnd(findScannedDevice(), taskId, false, msg);

            // Worked routing: -14 fetches the owner's mask info in the background, and -17 ends
            // with RESULT_ACCOUNT_LIMIT. Any other code, such as -1, goes to showError with
            // RESULT_FAILED and the code itself.
            if (errorCode == ERROR_CODE_VERIFY) {
                // The CloudApi is built here with the device credential manager and then used only
                // on the background thread.
                final CloudApi cloudApi = CloudApi.create(context,
                        DeviceTypeBasedFactory.getDeviceCredentialManager(context));
                controller.runInBackground(() -> queryMaskInfo(cloudApi));
            } else if (errorCode == ERROR_CODE_LIMIT) {
                controller.finishWithResult(StepController.RESULT_ACCOUNT_LIMIT);
            } else {
                controller.showError(StepController.RESULT_FAILED, errorCode);
            }
        }

        @Override
        public void onBindSuccess(String address, String model, int productId) {
            Logger.debug(getTag(), "bindDevice-Success-" + model);
            trackBindEnd(findScannedDevice(), taskId, true, "");

            // The success UI and the BindResult extra are applied on the main thread through
            // BindSuccessRunnable.
            controller.runOnMainThread(new BindSuccessRunnable(address, model, productId));
        }

        /**
         * 显示Mask对话框
         * 在主线程中显示Mask信息对话框
         * @param maskInfo Mask信息对象
         */
        public final void showMaskDialog(MaskInfo maskInfo) {
            // Dismisses the step dialog first so the owner dialog appears on its own; that dialog
            // then ends the flow.
            navigator.requestDismiss();
            AssociateAccountStep.this.showBoundToOwnerDialog(maskInfo);
        }

        /**
         * 查询Mask信息
         * 从云端API获取设备的Mask信息，处理各种异常情况
         * @param cloudApi 云API对象
         */
        public final void queryMaskInfo(CloudApi cloudApi) {
            try {
                // The scanned device's packet event is the query input. A null device makes this
                // throw, which the generic catch turns into RESULT_FAILED.
                MaskInfo maskInfo = cloudApi.getMaskInfo(null, findScannedDevice().getPacketEvent());
                Logger.debug("maskInfo:" + maskInfo.toString());
                controller.runOnMainThread(() -> showMaskDialog(maskInfo));
            } catch (FindService.FindNotOpenException e) {
                controller.finishWithResult(StepController.RESULT_QUERY_FAILED);
            } catch (FindService.DeviceNotFoundException e) {
                controller.finishWithResult(StepController.RESULT_TIMEOUT);
            } catch (Exception e) {
                controller.finishWithResult(StepController.RESULT_FAILED);
            }
        }

        /**
         * 绑定成功后在主线程更新界面并保存绑定结果
         */
        public class BindSuccessRunnable implements Runnable {

            public final String address;
            public final String model;
            public final int productId;

            public BindSuccessRunnable(final String address,
                                       final String model,
                                       final int productId) {
                this.address = address;
                this.model = model;
                this.productId = productId;
            }

            @Override
            public void run() {
                // Switches to the 38dp-margin, 100dp icon layout before showing the avatar.
                updateIconLayout(false);
                // The bound address, model, product id and account name are saved under
                // KEY_BIND_DEVICE_RESULT in the controller extras.
                controller.putExtra(
                        StepController.KEY_BIND_DEVICE_RESULT, new BindResult(address, model, productId, accUserName));
                controller.setAccountName(accUserName);
                controller.setMessage(context.getString(
                        R.string.finddevice_iot_linked_to_mi_account));
                controller.setButtonText(context.getString(
                        R.string.finddevice_iot_continue));

                // Shows find_view with the text it already holds; only the limit view sets its own
                // text there.
                rootView.findViewById(
                        R.id.find_view).setVisibility(View.VISIBLE);
                ImageView iconView = (ImageView) rootView.findViewById(R.id.icon_view);
                loadIconSafely(iconView, avatarUrl, R.drawable.dialog_default_icon);
            }
        }
    }

    /**
     * Both arguments are ignored; pressing the owner dialog's button always finishes the whole
     * flow through the navigator.
     */
    public final void onFinishDialog(DialogInterface d, int which) {
        navigator.requestFinish();
    }

    /**
     * 显示Mask信息对话框
     * 显示设备已被绑定的提示对话框，包含用户信息和联系方式
     * @param maskInfo Mask信息对象
     */
    public final void showBoundToOwnerDialog(MaskInfo maskInfo) {
        String message;
        // The phone decides the template. An empty or null phone uses the message with only the
        // masked user id; otherwise the message shows both the masked user id and the masked
        // phone.
        boolean phoneEmpty = TextUtils.isEmpty(maskInfo.getMaskPhone());

        NoticeDialog.Builder builder = new NoticeDialog.Builder(context)
                .setTitle(context.getString(R.string.finddevice_iot_tag_bound_to_owner));

        if (phoneEmpty) {
            message = context.getString(R.string.finddevice_iot_error_mesage_dialog_no_phone,
                    maskInfo.getMaskUserId());
        } else {
            message = context.getString(R.string.finddevice_iot_error_mesage_dialog,
                    maskInfo.getMaskUserId(), maskInfo.getMaskPhone());
        }

        // setCancelable(false) stops back presses and outside taps from closing the dialog, so the
        // positive button, which finishes the flow, is the only way out.
        builder.setMessage(message)
                .setPositiveButton(context.getString(R.string.i_know), (dialog, which) -> onFinishDialog(dialog, which))
                .setCancelable(false)
                .show();
    }
}
