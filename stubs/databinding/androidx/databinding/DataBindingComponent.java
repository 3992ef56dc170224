// Stand-in for the androidx data-binding runtime, which no registry serves.
package androidx.databinding;

/**
 * Holds the binding adapter instances of a build. This app's layouts bind only static adapters,
 * so the interface has no members.
 */
public interface DataBindingComponent {
}
