package bottomsheet;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.xiaomi.finddevice.ui.custombottomsheet.CustomBottomSheetModal;
import com.xiaomi.finddevice.ui.custombottomsheet.CustomBottomSheetView;

/**
 * Fits a custom bottom sheet to the screen: on a wide screen it floats with all corners rounded,
 * otherwise it sits on the bottom edge; its bottom navigation, the shadow view that follows its
 * top edge and its background blur are switched on or off.
 */
public class CustomBottomSheetAdapter {
    /** Screens at least this wide (dp) lay the sheet out as a floating card. */
    public static final int WIDE_SCREEN_WIDTH_DP = 600;
    public static final int MODE_BOTTOM = 0;
    public static final int MODE_FLOATING = 1;

    public static boolean isWideScreen(Context context) {
        return context.getResources().getConfiguration().screenWidthDp >= WIDE_SCREEN_WIDTH_DP;
    }

    /**
     * @param withNavigation whether the sheet shows its bottom navigation
     * @param withShadow whether the shadow view follows the sheet
     * @param withBlur whether the sheet's background is blurred where the platform can
     */
    public static void setupBottomSheet(Context context, CustomBottomSheetModal sheet, View shadowView,
                                        boolean withNavigation, boolean withShadow, boolean withBlur) {
        if (sheet == null) {
            return;
        }
        sheet.inflateModal();
        CustomBottomSheetView sheetView = sheet.getBottomSheetView();
        sheetView.setBottomSheetMode(isWideScreen(context) ? MODE_FLOATING : MODE_BOTTOM);
        int navigationVisibility = withNavigation ? View.VISIBLE : View.GONE;
        sheet.getBottomNavView().setVisibility(navigationVisibility);
        sheet.getDividingLine().setVisibility(navigationVisibility);
        sheetView.setExtraHeightEnabled(withNavigation);
        if (!withNavigation) {
            sheet.hideNavigationPlaceholder();
        }
        if (shadowView != null) {
            shadowView.setVisibility(withShadow && !isWideScreen(context) ? View.VISIBLE : View.GONE);
        }
        if (withBlur && context instanceof Activity) {
            applyBlurBackground((Activity) context, sheet, true);
        }
    }

    public static void applyBlurBackground(Activity activity, CustomBottomSheetModal sheet, boolean enable) {
        if (activity == null || sheet == null || sheet.getBottomSheetView() == null) {
            return;
        }
        sheet.getBottomSheetView().setEnableBlur(enable);
    }

    /**
     * Keeps the shadow view's bottom edge on the sheet's top edge.
     */
    public static void applyShadowLayout(Context context, CustomBottomSheetModal sheet, View shadowView, int top) {
        if (shadowView == null || shadowView.getVisibility() != View.VISIBLE) {
            return;
        }
        shadowView.setTranslationY(top - shadowView.getBottom());
    }
}
