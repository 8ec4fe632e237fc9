/*
 * Carries the details of a pre-roll clip: two stream URLs, a length, a click URL and three tracker
 * URLs. isValid checks that the fields needed for playback and tracking are present. getUrl picks
 * the stream that suits the device's current network connection.
 */
package com.torlelor.bbwa.dataobjects;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.torlelor.bbwa.app.BusinessweekApplication;

public class Preroll {

    private String streamurl;
    private String stream3g;
    private int length;
    private String clickurl;
    private String pixeltrackerurl;
    private String middletrackerurl;
    private String endtrackerurl;
    
    /**
     * Leaves every field null and length 0, so such an instance fails isValid.
     */
    public Preroll () {
    }
    
    public Preroll (String url, String url3g, int length, String clickurl, String pixelurl, String middleurl, String endurl) {
    	this.streamurl = url;
    	this.stream3g = url3g;
    	this.length = length;
    	this.clickurl = clickurl;
    	this.pixeltrackerurl = pixelurl;
    	this.middletrackerurl = middleurl;
    	this.endtrackerurl = endurl;
    }
    
    /**
     * Returns if required fields are present
     * @return true if preroll has all the required fields
     */
    public boolean isValid() {
    	return
        !TextUtils.isEmpty(streamurl) &&
        !TextUtils.isEmpty(stream3g) &&
        !TextUtils.isEmpty(pixeltrackerurl);
    }

    public String getStreamUrl() {
        return streamurl;
    }

    public String getStream3g() {
        return stream3g;
    }

    /**
     * Mobile data selects stream3g and Wi-Fi selects streamurl. With no active network, or with
     * any other connection type such as Ethernet, it returns null, so callers must handle a null
     * URL even on a preroll that passes isValid.
     */
    public String getUrl() {
    	NetworkInfo networkInfo = BusinessweekApplication.getActiveNetworkInfo();
		String iniURL = null;
		if (networkInfo != null) {
			switch(networkInfo.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				iniURL = stream3g;
				break;
			case ConnectivityManager.TYPE_WIFI:
				iniURL = streamurl;
				break;
			default:
				break;
			}
		}
		return iniURL;
    }
    
    public int getLength() {
        return length;
    }

    public String getClickurl() {
        return clickurl;
    }
    
    public String getPixeltrackerurl() {
        return pixeltrackerurl;
    }
    
    public String getMiddletrackerurl() {
    	return middletrackerurl;
    }
    
    public String getEndtrackerurl() {
    	return endtrackerurl;
    }
}
