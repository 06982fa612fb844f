/*
 * Data-binding mapper for the single layout handled in this module, activity_find_iot_connect.
 * getLayoutId turns a view tag into the layout resource id. layoutIdMap turns that resource id
 * into a local constant, and getDataBinder checks the view's tag before it creates
 * FindIotConnectBindingImpl. Layouts missing from the map give null, and collectDependencies
 * supplies the library's base-adapter mapper.
 */
package com.xiaomi.finddevice;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import finddevice.binding.FindIotConnectBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    public static final int LAYOUT_ACTIVITYFINDIOTCONNECT = 1;

    public static final SparseIntArray layoutIdMap = new SparseIntArray(1);

    static {
        layoutIdMap.put(R.layout.activity_find_iot_connect, LAYOUT_ACTIVITYFINDIOTCONNECT);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return LocalIdNameMap.idToNameMap.get(localId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 for an id it does not hold, which the test below treats as
        // unmapped, so the local constants start at 1.
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYFINDIOTCONNECT: {
                    // The tag must match exactly, including the _0 suffix; a mapped layout with
                    // any other tag throws instead of returning null.
                    if ("layout/activity_find_iot_connect_0".equals(tag)) {
                        return new FindIotConnectBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_find_iot_connect is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // No multi-root layout is mapped, so this overload always ends in null; a mapped id whose
        // first view has no tag still throws first.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if (localizedLayoutId > 0) {
            if (views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag or one not in tagToIdMap gives 0, the same value as an unknown layout.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = LayoutTagMap.tagToIdMap.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    public static class LayoutTagMap {

        public static final HashMap<String, Integer> tagToIdMap = new HashMap<String, Integer>(1);

        static {
            tagToIdMap.put("layout/activity_find_iot_connect_0", R.layout.activity_find_iot_connect);
        }
    }

    public static class LocalIdNameMap {

        public static final SparseArray<String> idToNameMap = new SparseArray<String>(1);

        static {
            // Binding id 0 is mapped to the name _all, the only entry convertBrIdToString can
            // return.
            idToNameMap.put(0, "_all");
        }
    }

}
