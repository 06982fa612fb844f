/*
 * Declares the data-binding class for the activity_find_iot_connect layout and exposes its root
 * LinearLayout as main. The static inflate and bind methods hand the layout id to ViewDataBinding,
 * which creates the concrete binding. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent().
 */
package finddevice.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.finddevice.FindDeviceResources;

public abstract class FindIotConnectBinding extends ViewDataBinding {

    /**
     * Annotated non-null; holds the layout's LinearLayout, assigned once in the constructor.
     */
    @NonNull
    public final LinearLayout main;

    /**
     * _localFieldCount is the number of observed fields the subclass tracks; it is passed straight
     * to ViewDataBinding.
     */
    public FindIotConnectBinding(Object _bindingComponent, View _root, int _localFieldCount,
            LinearLayout main) {
        super(_bindingComponent, _root, _localFieldCount);
        this.main = main;
    }


    @NonNull
    public static FindIotConnectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Inflates into root only when attachToRoot is true; otherwise root only supplies layout
        // parameters for the new view.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FindIotConnectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        return (FindIotConnectBinding)ViewDataBinding.inflateInternal(inflater, FindDeviceResources.Layout.activity_find_iot_connect,
                root, attachToRoot, component);
    }

    @NonNull
    public static FindIotConnectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FindIotConnectBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller has to place the returned
        // root view.
        return (FindIotConnectBinding)ViewDataBinding.inflateInternal(inflater, FindDeviceResources.Layout.activity_find_iot_connect,
                null, false, component);
    }

    public static FindIotConnectBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FindIotConnectBinding bind(@NonNull View view, @Nullable Object component) {
        // The view should come from this layout; the generic result is cast to this binding type.
        return (FindIotConnectBinding)ViewDataBinding.bind(component, view, FindDeviceResources.Layout.activity_find_iot_connect);
    }
}
