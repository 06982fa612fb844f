/*
 * A lazily created shared LinkMovementMethod whose touch handling skips down and up events in the
 * left padding band of the TextView.
 */
package app.ui;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

//处理LinkMovement的单例
public class SafeLinkMovementMethod extends LinkMovementMethod {
    public static SafeLinkMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new SafeLinkMovementMethod();
        }
        return instance;
    }

    // Ignores presses and releases left of the text's padding; everything else goes to LinkMovementMethod.
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Example: with total left padding 16 px, a touch at x 10.7 gives 10 - 16 = -6, so false
        // is returned and no link handling runs.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) && (int) event.getX() - widget.getTotalPaddingLeft() < 0) {
            return false;
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
