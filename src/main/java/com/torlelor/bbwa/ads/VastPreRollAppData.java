/*
 * Pre-roll data that can build its own VAST ad request URL. getRequestUrl takes the ad unit from
 * the ad params or, without them, from the default unit plus a live or on-demand suffix, and fills
 * the template. It then packs ad-param targeting, the segment and launch parameters into one
 * URL-encoded cust_params value and stores the result as the target URL.
 */
package com.torlelor.bbwa.ads;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class VastPreRollAppData extends PreRollAppData  {
    private String URL_TEMPLATE = "http://pubads.g.doubleclick.net/gampad/ads?sz=%s&iu=%s&impl=s&gdfp_req=1&env=vp&output=xml_vast3&unviewed_position_start=1&correlator=%s&";
    private static final long serialVersionUID = 5495801242133876886L;
    public static final String AD_TARGET_QUERY_PARAM_CUST_PARAMS = "cust_params";
    public static final String AD_PARAM_SEGMENT = "ksg";

    private String mSegment;
    private String mDefaultAdUnitId;
    protected AdParams mAdParams;
    protected boolean mIsForLive;
    public VastPreRollAppData(AdParams adParams, boolean isLive)
    {
        // The base class fields are not set here, so its strings keep their empty defaults.
        mAdParams = adParams;
        mIsForLive = isLive;
    }    

    public boolean hasAdUnitId() {
        return mAdParams != null && mAdParams.hasAdUnitId();
    }
    
    public String getAdUnitId()
    {
        // Needs non-null mAdParams, which hasAdUnitId checks.
        return mAdParams.getAdUnitId();
    }

    public void setSegment(String segment) {
        mSegment = segment;
    }
    
    public void setDefaultAdUnitId(String adUnitId){
        mDefaultAdUnitId = adUnitId;
    }
    
    @Override
    public boolean canGenerateUrl() {
        return true;
    }
    
    public String getRequestUrl() {
        int width = 1;
        int height = 7;
        String iu;
        // Ad params take priority over the live flag; the suffix applies only to the default unit.
        if(mAdParams != null){
            iu = mAdParams.getAdUnitId();
        }else if(mIsForLive){
            iu = mDefaultAdUnitId + "/video/live";
        }else{
            iu = mDefaultAdUnitId + "/video/vod";
        }
        
        // A fresh millisecond timestamp on each call gives each request its own correlator value.
        String correlator = Long.toString(System.currentTimeMillis());
        
        String url = String.format(URL_TEMPLATE, width + "x" + height, iu, correlator);
        // Collects key=value& pairs that become one encoded cust_params value; e.g. pos=pre plus
        // segment a gives pos=pre&ksg=a&, encoded as pos%3Dpre%26ksg%3Da%26.
        StringBuilder sb = new StringBuilder();

        if(mAdParams != null){
            Map<String,String> adTargetParams = mAdParams.getTargetParams();
            if(adTargetParams != null){
                for(String key : adTargetParams.keySet()){
                    sb.append(key + "=" + adTargetParams.get(key) + "&");
                }
            }
        }

        if (!TextUtils.isEmpty(mSegment)) {
            sb.append(AD_PARAM_SEGMENT + "=" + mSegment + "&");
        }
        if (mContentLaunchAdParams != null) {
            for (String key : mContentLaunchAdParams.keySet()) {
                sb.append(key + "=" + mContentLaunchAdParams.get(key) + "&");
            }

        }
        try {
            // Without any pairs, no cust_params parameter is added.
            if (sb.length() > 0) {
                url += AD_TARGET_QUERY_PARAM_CUST_PARAMS + "="
                        + URLEncoder.encode(sb.toString(), "UTF-8") + "&";
            }
        } catch (UnsupportedEncodingException ex) {

        }

        // Stored so that getAdTargetUrl returns the most recently built URL.
        mAdTargetUrl = url;
        return mAdTargetUrl;
    }

    public AdParams getAdParams() {
        return mAdParams;
    }
 }
