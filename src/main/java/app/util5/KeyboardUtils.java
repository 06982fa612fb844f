package app.util5;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class KeyboardUtils {


  /**
   * Hide the keyboard
   *
   * @param mFoucsView The view whose window the keyboard belongs to
   */
  public static void hideKeyboard(EditText mFoucsView) {
    if (null == mFoucsView) {
      return;
    }
    // Hiding keyed on the view's window token works even when another view holds focus.
    InputMethodManager imm = (InputMethodManager) mFoucsView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(mFoucsView.getWindowToken(), 0); //隐藏键盘
  }

  public static void showKeyboardDelayed(EditText view) {
    if (null == view) {
      return;
    }
    Timer timer = new Timer();
    // The 300 ms delay lets the view attach and gain focus first. The run happens on the Timer's
    // background thread, and the Timer is cancelled once the task runs.
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        timer.cancel();
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
      }
    }, 300);
  }
}
