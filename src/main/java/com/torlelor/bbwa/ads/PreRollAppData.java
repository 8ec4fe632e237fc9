/*
 * Serializable holder of the values a pre-roll ad request is targeted with: country, news
 * category, user agent, show name and optional launch parameters. Here canGenerateUrl returns
 * false and mAdTargetUrl stays null; VastPreRollAppData overrides the first and fills the second.
 */
package com.torlelor.bbwa.ads;

import java.io.Serializable;
import java.util.Map;

public class PreRollAppData implements Serializable{
    private static final long serialVersionUID = 13549110220513L;
    protected Map<String, Object> mContentLaunchAdParams;
    private String mCountryName = "";
    private String mNewsCategoryId = "";
    private String mUserAgent = "";
    private String mShowName = "";
    protected String mAdTargetUrl = null;
    /**
     * For subclasses; string fields keep their empty defaults and the launch map stays null.
     */
    protected PreRollAppData(){
        
    }
    public PreRollAppData(String countryName, String newsCategoryId,
            String userAgent, String showName) {
        // Passing null here replaces the empty default, which the has-methods then treat as
        // absent.
        setCountryName(countryName);
        setNewsCategoryId(newsCategoryId);
        
        mUserAgent = userAgent;
        mShowName = showName;
    }

    /**
     * Null and empty both count as no country.
     */
    public boolean hasCountryName() {
        return (mCountryName != null && !mCountryName.isEmpty());
    }

    public String getCountryName() {
        return mCountryName;
    }

    public void setCountryName(String countryName) {
        mCountryName = countryName;
    }

    public void setLaunchContentAdParams(Map<String, Object> ids) {
        mContentLaunchAdParams = ids;
    }

    /**
     * Drops whatever map setLaunchContentAdParams stored.
     */
    public void unsetIncludePushNotificationParams() {
        mContentLaunchAdParams = null;
    }

    public boolean hasNewsCategoryId() {
        return (mNewsCategoryId != null && !mNewsCategoryId.isEmpty());
    }

    public String getNewsCategoryId() {
        return mNewsCategoryId;
    }

    public void setNewsCategoryId(String newsCategoryId) {
        mNewsCategoryId = newsCategoryId;
    }

    /**
     * Same test as hasNewsCategoryId.
     */
    public boolean isNewsCategory() {
        return hasNewsCategoryId();
    }
       
    public boolean canGenerateUrl(){
        return false;
    }
    public String getAdTargetUrl() {
        return mAdTargetUrl;
    }
    
}
