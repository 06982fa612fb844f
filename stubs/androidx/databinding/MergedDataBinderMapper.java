// Small replacement for androidx.databinding.MergedDataBinderMapper of the data binding runtime (an
// .aar that Maven Central does not serve): asks each added module mapper (and its dependencies) in
// turn; a module is added by object or by its package name (its generated DataBinderMapperImpl).
package androidx.databinding;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MergedDataBinderMapper extends DataBinderMapper {
    private static final String TAG = "MergedDataBinderMapper";

    private final Set<Class<? extends DataBinderMapper>> mExistingMappers = new HashSet<>();
    private final List<DataBinderMapper> mMappers = new ArrayList<>();

    public void addMapper(DataBinderMapper mapper) {
        if (mExistingMappers.add(mapper.getClass())) {
            mMappers.add(mapper);
            for (DataBinderMapper dependency : mapper.collectDependencies()) {
                addMapper(dependency);
            }
        }
    }

    /**
     * Adds the generated mapper of the module with the given package, if that module is present.
     */
    protected boolean addMapper(String modulePackage) {
        try {
            Class<?> mapperClass = Class.forName(modulePackage + ".DataBinderMapperImpl");
            if (DataBinderMapper.class.isAssignableFrom(mapperClass)) {
                addMapper((DataBinderMapper) mapperClass.getDeclaredConstructor().newInstance());
                return true;
            }
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "no data binder mapper for " + modulePackage + ": " + e);
        }
        return false;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        for (DataBinderMapper mapper : mMappers) {
            ViewDataBinding result = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        for (DataBinderMapper mapper : mMappers) {
            ViewDataBinding result = mapper.getDataBinder(bindingComponent, views, layoutId);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        for (DataBinderMapper mapper : mMappers) {
            int result = mapper.getLayoutId(tag);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        for (DataBinderMapper mapper : mMappers) {
            String result = mapper.convertBrIdToString(id);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
