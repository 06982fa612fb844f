/*
 * Shows a confirmation dialog whose confirm button stays disabled for five seconds. During that
 * time it shows a countdown and then turns back to its plain label. The listener runs only when
 * the user presses the enabled confirm button. Cancel simply closes the dialog.
 */
package com.xiaomi.finddevice.coreserver.business.noise;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.widget.Button;

import com.xiaomi.finddevice.FindDeviceResources;

import miuix.appcompat.app.AlertDialog;

public class NoiseDialogUtils {

    public interface OnConfirmDialogListener {
        void onConfirm();
    }

    public static void showNoiseRemindDialog(Context context, OnConfirmDialogListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(FindDeviceResources.StringRes.precise_find_volume_reminder_title)
                .setMessage(FindDeviceResources.StringRes.precise_find_volume_reminder_content)
                .setPositiveButton(FindDeviceResources.StringRes.precise_find_volume_reminder_confirm,
                        (dialogInterface, i) -> {
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        })
                .setNegativeButton(FindDeviceResources.StringRes.precise_find_volume_reminder_cancel, null)
                .show();
        // The button is read after show() so it belongs to the dialog as displayed.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);
        // Runs for 5000 ms in total and calls onTick about once per 1000 ms.
        CountDownTimer timer = new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining time is rounded up to whole seconds, so 4999 ms shows 5 and 999 ms
                // shows 1, and the last visible count is never 0.
                int countDownSeconds = Math.toIntExact(millisUntilFinished / 1000 + 1);
                if (countDownSeconds != 0) {
                    // The count is passed twice to getQuantityString: once to pick the plural form
                    // and once to fill the placeholder.
                    positiveButton.setText(String.format(
                            context.getResources().getQuantityString(FindDeviceResources.Plurals.precise_find_volume_reminder_confirm_time,
                                    countDownSeconds, countDownSeconds)));
                }
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the original label is restored and the button is
                // enabled.
                positiveButton.setText(FindDeviceResources.StringRes.precise_find_volume_reminder_confirm);
                positiveButton.setEnabled(true);
            }
        };
        timer.start();
    }

}
