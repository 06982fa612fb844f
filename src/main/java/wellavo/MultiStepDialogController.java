/*
 * Drives one multi-step dialog inside an activity. Steps are registered under their names, and
 * showStep puts a step's view into the dialog's content frame, calling onDismiss on the old step
 * before onShow on the new one. Steps call back through the StepController methods to set the
 * title, message, buttons and icons, and to read shared extras held in params. Background work
 * runs on a cached thread pool and comes back through runOnMainThread. Errors show a toast and
 * finish the activity. A dismissal notifies the current step and the outside dismiss listener, and
 * finishes the activity unless closing is set.
 */
package wellavo;

import android.app.Activity;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.galnero.device.pipelayer.channels.bean.ScanFDevice;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.business.status.ThingsPolicyBusiness;
import com.xiaomi.finddevice.protocol.IotItemInfo;
import com.xiaomi.finddevice.protocol.ThingsBindPictures;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import miuix.appcompat.app.MultiStepDialog;
import miuix.appcompat.internal.widget.DialogParentPanel2;
import miuix.hybrid.R;

import network.NetworkUtils;
import app.bluetooth.UIUtils;
import app.command.IotCmdManager;
import app.proxy.Logger;

public class MultiStepDialogController implements StepController {
    public MultiStepDialog dialog;
    public final Activity activity;
    public final StepNavigator navigator;
    /**
     * Extras shared between steps through putExtra and getExtra. This class reads "data_intent"
     * and "scanned_device"; steps read other keys such as "bind_device_result".
     */
    public final Map<String, Object> params = new HashMap<>();
    /**
     * LinkedHashMap keeps registration order. A step added under a name that already exists
     * replaces the earlier one.
     */
    public final Map<String, DialogStep> steps = new LinkedHashMap<>();
    /**
     * Name of the step whose view is in contentFrame. It is null until the first showStep, and
     * onDialogDismissed uses it to notify that step.
     */
    public String currentStepId;
    /**
     * Only showDialog assigns this, after the dialog is shown; showStep needs it non-null before
     * adding a step view.
     */
    public FrameLayout contentFrame;
    /**
     * When true, onDialogDismissed does not finish the activity. dismissDialog sets it, and
     * showStep and showDialog clear it.
     */
    public boolean closing = false;
    public static final String TAG = "MultiStepDialogController";
    public IotItemInfo iotItemInfo;

    public DialogInterface.OnClickListener cancelListener;
    public DialogInterface.OnDismissListener dismissListener;
    /**
     * Threads are created on demand. release shuts the pool down, and any later runInBackground
     * submission is rejected by the executor.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public DialogInterface.OnClickListener connectListener;
    public DialogInterface.OnClickListener detailsListener;

    /**
     * The dialog is built here but not shown; the first showStep or showDialog shows it.
     */
    public MultiStepDialogController(Activity activity, StepNavigator navigator) {
        this.activity = activity;
        this.navigator = navigator;
        setupDialog();
    }

    public void addStep(DialogStep step) {
        steps.put(step.getStepName(), step);
    }

    /**
     * Clearing the dismiss listener before dismiss stops the dialog from calling onDialogDismissed
     * a second time. After this dialog is null, so a later showStep rebuilds it through
     * setupDialog.
     */
    public void dismissDialog() {
        // Set before onDialogDismissed runs, which reads this flag to skip finishing the activity.
        // The handler is called directly so it sees this flag and the current step.
        closing = true;
        boolean wasShowing = dialog.isShowing();
        dialog.setOnDismissListener(null);
        dialog.dismiss();
        if (wasShowing) {
            onDialogDismissed(dialog);
        }
        dialog = null;
    }

    public void refreshIfShowing() {
        if (dialog != null && dialog.isShowing()) {
            // The refresh is posted to the decor view, so the cutout mode is applied after the
            // window's pending work rather than during the current call.
            dialog.getWindow().getDecorView().post(this::refreshDialogLayout);
        }
    }

    public String getCurrentStepId() {
        return currentStepId;
    }

    /**
     * Ids 3 and 4, the search pictures in getPictureUrl, get the searching drawable. Other ids
     * depend on the model: for example, id 1 with the one matching model string gives the UWB tag
     * icon, otherwise the plain tag icon. The result is used as placeholder, error and fallback
     * image.
     */
    public final Drawable getIconDrawable(int stepId) {
        Logger.error(TAG, "getDrawableById：" + stepId);
        Drawable drawable;
        if (stepId == 3 || stepId == 4) {
            drawable = activity.getDrawable(FindDeviceResources.Drawable2.dialog_iot_tag_searching);
        } else {
            if ("miwls.fitting.p99ucn".equals(getIconUrl())) {
                drawable = activity.getDrawable(FindDeviceResources.Drawable2.iot_icon_tag_uwb);
            } else {
                drawable = activity.getDrawable(FindDeviceResources.Drawable2.dialog_icon_tag);
            }

        }
        return drawable;
    }

    /**
     * Maps a result or error code to a message. Codes 1 and 3 share a message, and any code
     * outside 1–9 (for example 0 or -1) gives the unknown-error text. isDestroyed passes 9, which
     * yields the network error.
     */
    public final String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case 1:
            case 3:
                return activity.getString(FindDeviceResources.StringRes.finddevice_iot_toast_enable_find_failed);
            case 2:
                return activity.getString(FindDeviceResources.StringRes.finddevice_iot_toast_service_error);
            case 4:
                return activity.getString(FindDeviceResources.StringRes.finddevice_iot_toast_bind_failed);
            case 5:
                return activity.getString(FindDeviceResources.StringRes.finddevice_iot_device_not_exist);
            case 6:
                return activity.getString(FindDeviceResources.StringRes.finddevice_iot_device_find_not_enabled);
            case 7:
                return activity.getString(FindDeviceResources.StringRes.finddevice_iot_ble_not_enabled);
            case 8:
                return activity.getString(FindDeviceResources.StringRes.finddevice_iot_version_not_support);
            case 9:
                return activity.getString(FindDeviceResources.StringRes.error_network);
            default:
                return activity.getString(FindDeviceResources.StringRes.finddevice_iot_toast_unknown_error);
        }
    }

    @Nullable
    public DialogStep getStep(String stepId) {
        return steps.get(stepId);
    }

    /**
     * Ids 0–5 each select one picture field. A null pictures object or any other id returns null,
     * which loadPictureWithGlide treats as nothing to load.
     */
    public final String getPictureUrl(ThingsBindPictures pictures, int stepId) {
        if (pictures == null) {
            return null;
        }

        switch (stepId) {
            case 0:
                return pictures.getDiscover(); // 发现步骤的图片
            case 1:
                return pictures.getBinding(); // 绑定步骤的图片
            case 2:
                return pictures.getBindFail(); // 绑定失败步骤的图片
            case 3:
                return pictures.getSearch(); // 查找步骤的图片
            case 4:
                return pictures.getSearchDark(); // 查找步骤的暗屏图片
            case 5:
                return pictures.getUwbSearch(); // UWB 查找步骤的图片
            default:
                return null; // 未知 stepId，返回 null
        }
    }

    /**
     * Builds a fresh, non-cancelable dialog with the set-name layout. The button and cancel
     * handlers forward to the listener fields at click time, so listeners can be set or replaced
     * after the dialog exists; a null field makes the click do nothing.
     */
    public final void setupDialog() {
        // 创建 dialog 实例
        dialog = new MultiStepDialog(activity);

        // 设置自定义布局
        View customView = LayoutInflater.from(activity)
                .inflate(FindDeviceResources.Layout.dialog_flow_set_name, null);

        dialog.setCustomView(customView);

        // 基本设置
        dialog.setTitle(" ");
        dialog.setMessage(" ");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(
                DialogInterface.BUTTON_NEGATIVE, activity.getString(FindDeviceResources.StringRes.finddevice_iot_connect),
                false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (connectListener != null) {
                            connectListener.onClick(dialogInterface, which);
                        }
                    }
                });
        dialog.setButton(
                DialogInterface.BUTTON_POSITIVE, activity.getString(FindDeviceResources.StringRes.finddevice_iot_view_details),
                false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (detailsListener != null) {
                            detailsListener.onClick(dialogInterface, which);
                        }
                    }
                });
        // Every dismissal not started by dismissDialog goes through onDialogDismissed.
        dialog.setOnDismissListener(this::onDialogDismissed);
        dialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (cancelListener != null) {
                    cancelListener.onClick(dialogInterface, which);
                }
            }
        });
    }

    public final void refreshDialogLayout() {
        UIUtils.applyCutoutMode(dialog);
    }

    /**
     * Tells the current step first, then the outside listener. The activity is finished only when
     * a dismiss listener is set and closing is false. A dismissal from dismissDialog keeps the
     * activity open; any other dismissal with a listener finishes it.
     */
    public final void onDialogDismissed(DialogInterface dialogInterface) {
        if (currentStepId != null) {
            DialogStep currentStep = steps.get(currentStepId);
            if (currentStep != null) {
                currentStep.onDismiss();
            }
        }
        if (dismissListener != null) {
            dismissListener.onDismiss(dialogInterface);
            if (!closing && !activity.isFinishing()) {
                activity.finish();
            }

        }

    }


    /**
     * Called on the main thread through loadPictureFlow. When pictures are missing, it requests
     * the policy and returns, and the view keeps its current image. The image view must be an
     * ImageView; loadIcon checks this before this path is reached.
     */
    public final void loadPictureWithGlide(ThingsBindPictures info, String model,
                                      ThingsPolicyBusiness policyBusiness, int stepId, View image) {

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Logger.error(TAG, "Activity destroyed，return.");
            return;
        }

        if (info == null) {
            Logger.error(TAG, "ThingsBindPictures not cached for model=" + model);
            fetchThingsPolicy(policyBusiness, model);
            return;
        }

        // 根据步骤选择对应的 GIF URL
        String gifUrl = getPictureUrl(info, stepId);
        if (gifUrl == null || gifUrl.isEmpty()) {
            Logger.error(TAG, "Url is empty for id=" + stepId);
            return;
        }

        // Disk cache ALL with the memory cache skipped, so each load reads again from disk or
        // network. The step's drawable covers the loading, failure and null-URL cases.
        RequestBuilder<GifDrawable> requestBuilder = Glide.with(image)
                .asGif()
                .load(gifUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .placeholder(getIconDrawable(stepId))
                .error(getIconDrawable(stepId))
                .fallback(getIconDrawable(stepId));

        // 添加监听器，用于重置 GifDrawable
        requestBuilder.listener(new GifResourceListener(this, gifUrl, policyBusiness, model, image)).into((ImageView) image);
    }


    public final void loadPictureFlow(ThingsPolicyBusiness business, String model, int stepId, View image) {
        // Runs on the background pool from loadIcon. The cache check and read happen off the main
        // thread; only the Glide request is moved back to it.
        if (!business.hasCached(activity, model)) {
            Logger.error(TAG, "ThingsPolicyInfo has not cached for model=" + model);
            fetchThingsPolicy(business, model);
            return;
        }
        ThingsBindPictures info = business.getPictures(activity, model);
        runOnMainThread(() -> loadPictureWithGlide(info, model, business, stepId, image));
    }

    public final void showErrorAndFinish(String message) {
        // The toast is shown before finish, so it stays visible after the activity closes.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    public final void showCodeErrorAndFinish(String message, int code) {
        // The code is appended after a space; for example, message "M" and code 12 give "M 12".
        Toast.makeText(activity, message + " " + code, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    // 资源释放
    public void release() {
        // The dialog is dismissed and cleared only when showing. Steps and params are emptied
        // either way, so getExtra returns null afterwards, and shutdownNow interrupts running
        // background tasks.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        steps.clear();
        params.clear();
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    public final void fetchThingsPolicy(ThingsPolicyBusiness policyBusiness, String model) {
        // The second argument is null, so this method neither waits for nor uses the fetched
        // policy.
        policyBusiness.getThingsPolicy(model, null);
    }

    /**
     * An unknown name is ignored. The new view is created before the old step's onDismiss runs and
     * before currentStepId changes. If createView returns null, currentStepId still moves to the
     * new step but the frame stays empty and onShow is skipped.
     */
    public void showStep(final String stepId) {
        closing = false;
        DialogStep newStep = steps.get(stepId);
        if (newStep == null) {
            return;
        }
        Logger.info(TAG, "newStep:" + newStep.getStepName() + ",oldStep:" + currentStepId);

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {

            Logger.error(TAG, "Activity destroyed，return.");
            return;
        }
        // The dialog is null after dismissDialog; a new one is built and shown here.
        if (dialog == null) {
            setupDialog();
            showDialog();
        }
        // On the first call the dialog exists but was never shown, so contentFrame is still null
        // and showDialog fills it.
        if (contentFrame == null) {
            // contentFrame初始化
            showDialog();
        }

        View stepView = newStep.createView(activity, this, navigator);
        // Clears the previous step's view; only one step view lives in the frame at a time.
        contentFrame.removeAllViews();

        if (currentStepId != null) {
            DialogStep currentStep = steps.get(currentStepId);
            if (currentStep != null) {
                currentStep.onDismiss();
            }
        }
        // Updated before onShow, so calls made from the new step's onShow see the new step as
        // current.
        currentStepId = stepId;

        if (stepView != null) {
            contentFrame.addView(stepView);
            newStep.onShow(dialog);
        }


    }

    /**
     * Also hides the buttons and shows loading. A step that wants buttons must call setButtonText
     * or setSubtitle after this.
     */
    @Override
    public void setTitle(String title) {
        if (dialog == null) { // 防止 Dialog 未初始化
            return;
        }
        // 设置标题
        dialog.setTitle(title);
        // 隐藏按钮
        setButtonsVisible(false);

    }

    @Override
    public void setMessage(String message) {
        if (dialog == null) { // 防止 Dialog 未初始化
            return;
        }
        // 设置标题文字
        dialog.getMessageView().setText(message);
    }

    @Override
    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, inside the caller's stack; on other
        // threads it is posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }
    }

    @Override
    public void runInBackground(Runnable runnable) {
        executor.submit(runnable);
    }

    /**
     * Returns without showing when the activity is ending, the dialog is null, or the dialog is
     * already showing. In that last case contentFrame is not looked up again.
     */
    public void showDialog() {
        closing = false;
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Logger.error(TAG, "Activity is Destroyed");
            return;
        }
        if (dialog == null) {
            Logger.error(TAG, "Dialog is null");
            return;
        }
        if (dialog.isShowing()) {
            Logger.error(TAG, "Dialog already showing");
            return;
        }
        dialog.show();
        // Looked up after show because a dialog creates its content views when first shown; before
        // that this lookup would find nothing.
        contentFrame = dialog.findViewById(R.id.pairingCustom);
        DialogParentPanel2 parentPanel = dialog.findViewById(R.id.parentPanel);
        // Wrap-content height for the panel, so the dialog's height follows the current step's
        // view.
        if (parentPanel != null) {
            // 设置 parentPanel 为自适应高度（WRAP_CONTENT）
            parentPanel.setPanelFixedHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            parentPanel.setPanelMaxLimitHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parentPanel.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            parentPanel.setLayoutParams(params);
        }

    }

    @Override
    public void setIotItemInfo(IotItemInfo iotItemInfo) {
        this.iotItemInfo = iotItemInfo;
    }

    public final void setButtonsVisible(boolean visible) {
        if (dialog == null) {
            return;
        }
        // Buttons and loading indicator are always set to opposite visibility.
        dialog.setButtonsVisible(visible);
        dialog.setLoadingVisible(!visible);
    }

    @Override
    public void setAccountName(String name) {
        if (dialog == null) {
            return;
        }
        TextView accountNameView = dialog.getLineView();
        if (accountNameView == null) {
            return;
        }
        // A null or empty name hides the line view, which OpenFindStep uses by passing "".
        if (TextUtils.isEmpty(name)) {
            accountNameView.setVisibility(View.GONE);
        } else {
            accountNameView.setVisibility(View.VISIBLE);
            dialog.getLineView().setText(name);
        }
    }

    @Override
    public void putExtra(String key, Object value) {
        params.put(key, value);
    }

    @Override
    public void setButtonVisibility(int which, int visibility) {
        if (dialog == null) {
            return;
        }
        // which is one of the DialogInterface button constants, as used by the steps.
        dialog.getButton(which).setVisibility(visibility);
    }

    /**
     * Returns true when there is no network connection, after starting a finish with code 9 (the
     * network error message). Steps stop their onShow on true.
     */
    @Override
    public boolean isDestroyed() {
        // 检测网络连接状态
        if (!NetworkUtils.isConnected(activity)) {
            finishWithResult(9);
            return true;
        }
        return false;
    }

    @Override
    public void setIconView(View iconView) {
        if (iconView == null) {
            Logger.error(TAG, "icon view is null ");
            return;
        }
        // Only the one matching model string changes the image; other models keep the layout's
        // drawable.
        if (getIconUrl().equals("miwls.fitting.p99ucn")) {
            ((ImageView) iconView).setImageResource(FindDeviceResources.Drawable2.iot_icon_tag_uwb);
        }
    }

    @Override
    public void loadIcon(View image, String model, int stepId) {
        // A null view also fails instanceof, so null is rejected here too.
        if (!(image instanceof ImageView)) {
            Logger.error(TAG, "view is not ImageView or is null");
            return;
        }

        ThingsPolicyBusiness business = ThingsPolicyBusiness.getInstance();

        runInBackground(() -> {
            loadPictureFlow(business, model, stepId, image);
        });

    }

    /**
     * Resolves a model string. With no data_intent it returns "". If the intent has no
     * FIND_DEVICE_PID (default -1), it returns the scanned device's address or "". Otherwise it
     * returns the model name looked up for that pid, or "". It never returns null.
     */
    @Override
    @NonNull
    public String getIconUrl() {
        Intent intent = getExtra("data_intent");
        if (intent == null) {
            Logger.error(TAG, "getDeviceModel", "intent is null");
            return "";
        }
        int pid = intent.getIntExtra("FIND_DEVICE_PID", -1);
        if (pid == -1) {
            ScanFDevice scanFDevice = getExtra("scanned_device");
            if (scanFDevice == null) {
                Logger.error(TAG, "getDeviceModel", "scanFDevice is null");
                return "";
            }
            String address = scanFDevice.getAddress();
            return address != null ? address : "";
        } else {
            // 存在pid时按pid获取型号
            String model = IotCmdManager.getInstance().getModelName(pid);
            return model != null ? model : "";
        }
    }

    /**
     * Prefers the scanned device's name; otherwise uses the BLE scan result's device address; null
     * when neither exists.
     */
    @Override
    @Nullable
    public String getAccountUserName() {
        ScanFDevice scanFDevice = getExtra("scanned_device");
        if (scanFDevice != null) {
            return scanFDevice.getName();
        }

        ScanResult result = getScanResult();
        if (result != null) {
            return result.getDevice().getAddress();
        }
        return null;
    }

    @Override
    public void showError(int errorStepId, int code) {
        // errorStepId picks the message and code is only appended. For example, errorStepId 4 with
        // code 12 shows the bind-failed text followed by " 12".
        final String errorMessage = getErrorMessage(errorStepId);
        Logger.info(TAG, "Step:" + currentStepId + ",error:" + errorStepId + ",code:" + code);
        runOnMainThread(() -> showCodeErrorAndFinish(errorMessage, code));

    }

    /**
     * Puts the text on the positive button, not on a subtitle view, and shows the buttons.
     */
    @Override
    public void setSubtitle(String subtitle) {
        if (dialog == null) {
            return;
        }
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setText(subtitle);
        }

        setButtonsVisible(true);
    }

    @Override
    public void finishWithResult(int resultCode) {
        final String errorMessage = getErrorMessage(resultCode);
        Logger.info(TAG, "Step:" + currentStepId + ",error:" + resultCode);
        // Unlike showError, no code is appended; the toast shows only the mapped message.
        runOnMainThread(() -> showErrorAndFinish(errorMessage));

    }

    @Override
    public String getCustomName() {
        String model = getIconUrl();
        // An empty model returns "" without asking IotCmdManager.
        if (TextUtils.isEmpty(model)) {
            return "";
        }
        return IotCmdManager.getInstance().getPluginDeviceType(model);
    }

    @Override
    public IotItemInfo getIotItemInfo() {
        return iotItemInfo;
    }

    @Override
    public Button getButton() {
        if (dialog == null) {
            return null;
        }
        // The same negative button that setButtonText labels.
        return dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    }

    @Override
    public void setButtonText(String text) {
        if (dialog == null) {
            return;
        }
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setText(text);
        }
        setButtonsVisible(true);
    }

    /**
     * Returns a result only when data_intent holds one with a non-null device, so
     * getAccountUserName can call getDevice() on it directly.
     */
    @Override
    public ScanResult getScanResult() {
        Intent intent = getExtra("data_intent");
        if (intent == null) {
            Logger.error(TAG, "getScanResult", "intent is null");
            return null;
        }
        ScanResult result = intent.getParcelableExtra("FIND_DEVICE_BLE_RESULT");
        if (result == null) {
            Logger.error(TAG, "getScanResult", "scanResult is null");
            return null;
        }
        if (result.getDevice() == null) {
            Logger.error(TAG, "getScanResult", "device is null in scanResult");
            return null;
        }
        return result;
    }

    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setConnectListener(DialogInterface.OnClickListener connectListener) {
        this.connectListener = connectListener;
    }

    public void setDetailsListener(DialogInterface.OnClickListener detailsListener) {
        this.detailsListener = detailsListener;
    }

    /**
     * Replaces all registered steps; for duplicate names the later entry wins. currentStepId is
     * not reset.
     */
    public void setSteps(List<DialogStep> steps) {
        this.steps.clear();
        for (DialogStep step : steps) {
            this.steps.put(step.getStepName(), step);
        }
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getExtra(String key) {
        // Unchecked cast to the caller's type; a wrong type fails with ClassCastException where
        // the caller assigns the value, not here.
        return (T) params.get(key);
    }

}
