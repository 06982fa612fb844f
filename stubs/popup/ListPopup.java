// Small working replacement for the UI library's list popup (popup.ListPopup, outside code): an
// android.widget.ListPopupWindow anchored at the view it is given.
package popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;

public class ListPopup extends ListPopupWindow {

    public ListPopup(Context context, View anchor) {
        super(context);
        setAnchorView(anchor);
        setModal(true);
    }

    public void show(View anchor) {
        setAnchorView(anchor);
        show();
    }

    public void showAt(View anchor, ViewGroup container) {
        show(anchor);
    }
}
