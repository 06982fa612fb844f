/*
 * Single-method callback that receives a non-null Toast through onToastShown.
 */
package app.toast;

import android.widget.Toast;

import androidx.annotation.NonNull;

public interface ToastListener {

  void onToastShown(@NonNull Toast toast);
}
