// Stand-in for androidx.databinding.DataBinderMapperImpl, which the data binding build step
// generates for the app (no such step here): merges the app module's generated mapper, found by
// the app's package name, with the adapters library's one.
package androidx.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.xiaomi.finddevice");
    }
}
