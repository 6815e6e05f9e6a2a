package androidx.databinding;

/**
 * The app's binding component: no binding adapter of this app takes an instance, so it has no
 * members.
 */
public interface DataBindingComponent {
}
