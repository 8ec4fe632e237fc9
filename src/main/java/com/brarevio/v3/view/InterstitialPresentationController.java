/*
 * Shows an ad group full screen. show puts the group in the interstitial activity's static deque
 * and starts that activity, which takes the group and builds this controller with itself as the
 * view. When the group completes, the view's finish closes the activity.
 */
package com.brarevio.v3.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.brarevio.internal.util.Assert;
import com.brarevio.v3.SpotXAd;
import com.brarevio.v3.SpotXAdGroup;

public class InterstitialPresentationController extends PresentationController
{
    public static void show(@NonNull Context context, @NonNull SpotXAdGroup adGroup)
    {
        Assert.test(context != null, "context must not be null");
        Assert.test(adGroup != null, "adGroup must not be null");

        // Queued before the activity starts because the activity polls the deque in its onCreate.
        SpotXActivity.ads.add(adGroup);

        Intent intent = new Intent(context, SpotXActivity.class);
        context.startActivity(intent);
    }

    InterstitialPresentationController(@NonNull SpotXAdGroup adGroup,
                                       @NonNull InterstitialPresentationController.View view)
    {
        super(adGroup, view);
    }

    @Override
    protected void willPresentAd(SpotXAd ad, SpotXAdView view)
    {

    }

    /**
     * Adds finish so the controller can close the screen once the group ends.
     */
    interface View extends PresentationController.View
    {
        void finish();
    }

    @Override
    public void onGroupComplete()
    {
        super.onGroupComplete();
        getView(View.class).finish();
    }
}
