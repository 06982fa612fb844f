// Small replacement for androidx.databinding.DataBindingComponent of the data binding runtime
// (an .aar that Maven Central does not serve): the marker type generated bindings take.
package androidx.databinding;

public interface DataBindingComponent {
}
