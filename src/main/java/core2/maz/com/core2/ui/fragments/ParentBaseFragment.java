package core2.maz.com.core2.ui.fragments;

import core2.maz.com.core2.features.feedrefresh.RefreshModel;

/**
 * Base of the section themes (list, carousel, detail and podcast detail). The deep-link hooks of
 * AbstractBaseFragment do nothing here unless a theme handles them itself.
 */
public abstract class ParentBaseFragment extends AbstractBaseFragment {

    /**
     * onSaveMenuItemClick stays abstract, so every theme must still implement it. These empty
     * bodies mean a theme that does not override a hook ignores that kind of deep link.
     */
    @Override
    public void onDeepLinkTypeForOther(String url, int level) {
    }

    @Override
    public void onDeepLinkEventType(String eventType) {
    }

    @Override
    public void onDeepLinkForHPub(String url) {
    }

    @Override
    public void articleDoesNotExistOpenContentUrl(String url, String title) {
    }
}
