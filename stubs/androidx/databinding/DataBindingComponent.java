// Stand-in for the data-binding component interface that the data-binding build step writes
// into each app; the app's bindings use no component adapters, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
