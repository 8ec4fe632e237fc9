/*
 * A base fragment whose menu and deep-link callbacks do nothing, except
 * articleDoesNotExistOpenContentUrl, which opens the URL in MainActivity's internal web screen
 * when attached and the URL is non-empty. After each detach it uses reflection to set the support
 * Fragment's private mChildFragmentManager field to null.
 */
package core2.maz.com.core2.fragments;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import core2.maz.com.core2.activities.MainActivity;
import core2.maz.com.core2.model.Menu;
import core2.maz.com.core2.utills.AbstractBaseFrament;

import java.lang.reflect.Field;

public class MyFrag extends AbstractBaseFrament {
    /**
     * Looked up once when the class loads; it stays null if the field does not exist, and then
     * detach skips the reset.
     */
    private static final Field sChildFragmentManagerField;

    // Reflective access to the support Fragment's child manager so it can be cleared on detach
    static {
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            /* ignore */
        }
        sChildFragmentManagerField = f;
    }

    public Menu cta = null;

    @Override
    public void onDetach() {
        super.onDetach();
        if (sChildFragmentManagerField != null)
            try {
                // Runs after super.onDetach; any failure from set is swallowed, so detach always
                // completes.
                sChildFragmentManagerField.set(this, null);
            } catch (Exception e) {

            }
    }

    @Override
    public void articleDoesNotExistOpenContentUrl(String menu, String popUpTitle) {
        if (null != getActivity() && !TextUtils.isEmpty(menu)) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.callInternalWebActivity(menu, (MainActivity) getActivity(), popUpTitle);
        }
    }

    @Override
    public void onClickMenuItem(int menuPosition, String identifier) {

    }

    @Override
    public void onSaveMenuItemClick(int menuPosition, String identifier) {

    }

    @Override
    public void onDeepLinkTypeForOther(String identifier, int displayType) {
    }

    @Override
    public void onDeepLinkForHPub(String url) {

    }

    @Override
    public void onDeepLinkEventType(String eventType) {

    }
}
