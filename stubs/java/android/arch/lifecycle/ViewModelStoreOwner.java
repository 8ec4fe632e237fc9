// Stand-in for android.arch.lifecycle 1.1.1 (not served by any registry): only what the support library 28 AARs call.
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
