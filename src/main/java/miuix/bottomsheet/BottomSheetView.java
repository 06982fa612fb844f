package miuix.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import blur.SpringConfigs;

import com.xiaomi.finddevice.ui.custombottomsheet.CustomBottomSheetView;

import miuix.view.ThemeAware;

/**
 * The sheet of a modal bottom sheet: the tree's sheet view (drag handle, content container, blur),
 * with the content set through setContentView and a theme type. No blur material is configured, so
 * the sheet reports none.
 */
public class BottomSheetView extends CustomBottomSheetView implements ThemeAware {

    /** A blur material of the sheet, with its settings. */
    public static final class MaterialInfo {
        private final SpringConfigs.Material config;

        public MaterialInfo(SpringConfigs.Material config) {
            this.config = config;
        }

        public SpringConfigs.Material getConfig() {
            return config;
        }
    }

    private int themeType;
    private MaterialInfo currentMaterial;

    public BottomSheetView(@NonNull Context context) {
        super(context);
    }

    public BottomSheetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Empties the content container and tells the offset listeners. */
    public void reset() {
        clearContainer();
        resetAndNotify();
    }

    public void setContentView(@Nullable View view) {
        if (view != null) {
            addToSheetContainer(view);
        }
    }

    public void setContentView(@Nullable View view, ViewGroup.LayoutParams params) {
        if (view != null) {
            addToSheetContainer(view, params);
        }
    }

    public boolean isMaterialEnabled() {
        return currentMaterial != null;
    }

    @Nullable
    public MaterialInfo getCurrentMaterial() {
        return currentMaterial;
    }

    @Override
    public boolean isThemed() {
        return themeType > 0;
    }

    @Override
    public int getThemeType() {
        return themeType;
    }

    @Override
    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }
}
