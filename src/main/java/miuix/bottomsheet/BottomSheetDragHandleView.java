package miuix.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * The grab bar of a bottom sheet; the sheet's layout carries the drawn one
 * (CustomBottomSheetDragHandleView).
 */
public class BottomSheetDragHandleView extends View {
    public BottomSheetDragHandleView(Context context) {
        this(context, null);
    }

    public BottomSheetDragHandleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
