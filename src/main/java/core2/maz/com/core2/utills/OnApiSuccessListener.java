/*
 * A no-argument callback, onSuccess, for listeners to implement.
 */
package core2.maz.com.core2.utills;

public interface OnApiSuccessListener {

    void onSuccess();
}
