/*
 * Adds targeting key-value pairs to Publisher ad requests, either on a builder before build or on
 * the custom targeting bundle of an already built request. The standard targeting step returns
 * without touching the builder.
 */
package com.torlelor.bbwa.ads;

import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import java.util.Iterator;
import java.util.Map;

public class DfpTargetingUtil {

    private static final String mMe = DfpTargetingUtil.class.getSimpleName();
    
    @SuppressWarnings("deprecation")
    static public void setStandardTargetingParams(Context context,
            PublisherAdRequest.Builder adRequestBuilder) {

        return ;
    }

    static public PublisherAdRequest.Builder setCustomTargetingParams(
            PublisherAdRequest.Builder adRequestBuilder, Map<String, String> targetParams) {

        // A null map adds nothing, and the builder comes back unchanged.
        if (targetParams != null) {

            Iterator<Map.Entry<String, String>> iterator = targetParams.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> pairs = iterator.next();

                System.out.println("DfpTargetingUtil dfp. cstmTrgtParm: key=" + pairs.getKey()
                        + ", Val=" + pairs.getValue());
                // String.valueOf turns a null key or value into the text null instead of passing
                // null on.
                adRequestBuilder.addCustomTargeting(String.valueOf(pairs.getKey()),
                        String.valueOf(pairs.getValue()));
            }
        }

        // Returns the same builder so calls can be chained.
        return adRequestBuilder;
    }

    static public void setCustomTargetingParams(PublisherAdRequest adRequest,
            Map<String, String> targetParams) {

        if (targetParams != null) {

            Iterator<Map.Entry<String, String>> iterator = targetParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> pairs = iterator.next();

                System.out.println("DfpTargetingUtil dfp. cstmTrgtParm: key=" + pairs.getKey()
                        + ", Val=" + pairs.getValue());
                // Unlike the builder form, keys and values are written into the request's bundle
                // as they are.
                adRequest.getCustomTargeting().putString(pairs.getKey(), pairs.getValue());
            }
        }
    }

}
