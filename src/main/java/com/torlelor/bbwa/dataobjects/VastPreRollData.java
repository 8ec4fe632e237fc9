package com.torlelor.bbwa.dataobjects;

import android.text.TextUtils;

import com.torlelor.bbwa.ads.VastPreRollAppData;

/**
 * A preroll read from a VAST answer: the media stream (used on every network), its length in
 * seconds, the click-through and the tracking urls. The impression url is the pixel sent when the
 * preroll starts.
 */
public class VastPreRollData extends Preroll {
    private String clickTrackingUrl;
    private String startTrackerUrl;
    private String redirectUrl;
    private String errorTrackerUrl;
    private VastPreRollAppData appData;

    public VastPreRollData(String streamUrl, int lengthSeconds, String clickUrl, String clickTrackingUrl,
                           String impressionUrl, String startTrackerUrl, String middleTrackerUrl,
                           String endTrackerUrl, String redirectUrl, String errorTrackerUrl) {
        // streamUrl is passed for both of the first two parent arguments, so one stream serves
        // every network as the class describes.
        super(streamUrl, streamUrl, lengthSeconds, clickUrl, impressionUrl, middleTrackerUrl, endTrackerUrl);
        this.clickTrackingUrl = clickTrackingUrl;
        this.startTrackerUrl = startTrackerUrl;
        this.redirectUrl = redirectUrl;
        this.errorTrackerUrl = errorTrackerUrl;
    }

    @Override
    public boolean isValid() {
        // Only a non-empty stream is required; click and tracking urls may be missing.
        return !TextUtils.isEmpty(getStreamUrl());
    }

    /**
     * The same stream serves every network type.
     */
    @Override
    public String getUrl() {
        return getStreamUrl();
    }

    public VastPreRollAppData getAppData() { return appData; }
    /**
     * App data is not part of the constructor and stays null until set.
     */
    public void setAppData(VastPreRollAppData appData) { this.appData = appData; }
}
