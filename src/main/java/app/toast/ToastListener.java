package app.toast;

import android.widget.Toast;

import g.o0_2;

public interface ToastListener {

  /**
   * Called with the Toast that was shown.
   */
  void onToastShown(@o0_2 Toast toast);
}
