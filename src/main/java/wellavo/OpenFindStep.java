/*
 * A dialog step that turns on finding for a bound accessory. createView stores the controller,
 * context and navigator that onShow uses. onShow stops when the controller reports no network, and
 * finishes with code 1 when no "bind_device_result" extra exists. Otherwise it shows a loading
 * title and message, starts the icon load, builds an open request from the bind result and item
 * info, and asks BusinessOpenAccessory to open find. The callback moves to the main thread and
 * asks the navigator for the success or failed step.
 */
package wellavo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.proxy.Logger;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.BusinessOpenAccessory;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.MiTagCallbackHelper;

import miuix.appcompat.app.MultiStepDialog;

public class OpenFindStep implements DialogStep {

    public final StepId stepId;
    public View dialogView;
    public StepController controller;
    public Context context;
    public StepNavigator navigator;

    public OpenFindStep(StepId stepId) {
        this.stepId = stepId;
    }

    @Override
    public String getStepName() {
        return stepId.getStepId();
    }

    @Override
    public void onShow(MultiStepDialog dailog) {
        // On true the controller has already started finishing with the network error message.
        if (controller.isDestroyed()) {
            return;
        }
        BindResult result = controller.getExtra("bind_device_result");
        if (result == null) {
            Logger.error(getTag(), "result is null.");
            controller.finishWithResult(1);
            return;
        }
        // icono
        ImageView icon = dialogView.findViewById(FindDeviceResources.Id.icon_view);
        controller.setIconView(icon);
        // Picture step id 1 selects the binding picture in the controller's getPictureUrl.
        controller.loadIcon(icon, controller.getIconUrl(), 1);
        // title
        controller.setTitle(context.getString(FindDeviceResources.StringRes.finddevice_iot_enabling_find));
        // Item info is read with no null check, so setIotItemInfo must have been called before
        // this step is shown.
        controller.setMessage(context.getString(FindDeviceResources.StringRes.finddevice_iot_custom_name_title,
                result.getAccountName(), controller.getIotItemInfo().getModelName()));
        // del subtitle
        controller.setAccountName("");
        // Request built from the bind result's address, model and product id, plus the item's
        // model name and icon id.
        AccessoryOpenBean openParams = new AccessoryOpenBean.Builder(context, result.getAddress(), result.getModel())
                .setDeviceName(controller.getIotItemInfo().getModelName())
                .setIsSupportNewFind(true)
                .setIconId(controller.getIotItemInfo().getIconId())
                .setProductDid(String.valueOf(
                        result.getProductId())).buildMiTag();
        BusinessOpenAccessory.getInstance().openAccessoryFind(openParams, new BusinessOpenAccessory.OpenAccessoryFindCallback() {
            @Override
            public void onResultFinish(int stepId, int errorCode, AccessoryOpenBean aob) {
                // The parsed executeResult decides the branch. Either way navigation goes through
                // runOnMainThread, so the next step's view is created on the main thread.
                if (MiTagCallbackHelper.openFindParse(stepId, errorCode).executeResult) {
                    controller.runOnMainThread(this::onStepSuccess);
                } else {
                    controller.runOnMainThread(this::onStepFailed);
                }
            }

            public final void onStepSuccess() {
                navigator.requestShowStep(StepId.STEP_ENABLE_SUCCESS.getStepId());
            }

            public final void onStepFailed() {
                navigator.requestShowStep(StepId.STEP_ENABLE_FAILED.getStepId());
            }
        });
    }


    @Override
    public View createView(Context context, StepController controller, StepNavigator navigator) {
        this.controller = controller;
        this.context = context;
        this.navigator = navigator;
        LayoutInflater inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(FindDeviceResources.Layout.dialog_flow_open_find, null);
        return dialogView;
    }

}
