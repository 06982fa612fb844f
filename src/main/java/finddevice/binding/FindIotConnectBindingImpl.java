/*
 * Concrete binding for a layout with one view and no variables or observed fields. A single dirty
 * flag records whether a rebind is pending. invalidateAll sets the flag and schedules a rebind.
 * executeBindings clears the flag, because there is nothing to copy into the view.
 */
package finddevice.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FindIotConnectBindingImpl extends FindIotConnectBinding {


  @Nullable
  public static final ViewDataBinding.IncludedLayouts NO_INCLUDED_LAYOUT = null;

  @Nullable
  public static final SparseIntArray INCLUDED_LAYOUT_INDEXES = null;
  /**
   * Starts at -1 and is set to 1 by the constructor's invalidateAll; any non-zero value means
   * bindings are pending.
   */
  public long dirtyFlags = -1;

  public FindIotConnectBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings collects the one view of root into an array; index 0 is the LinearLayout passed
    // on as main.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, NO_INCLUDED_LAYOUT,
                                INCLUDED_LAYOUT_INDEXES));
  }
  public FindIotConnectBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[0]
        );
    this.main.setTag(null);
    setRootTag(root);
    // Invalidate all to ensure UI has latest data.
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
        dirtyFlags = 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Set all dirty flags to 1.
        dirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so no field change ever asks for a rebind.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {

    return true;
  }

}
