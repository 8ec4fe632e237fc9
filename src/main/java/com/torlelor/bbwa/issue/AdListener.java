package com.torlelor.bbwa.issue;

import com.torlelor.bbwa.customviews.AdViewFlipper;
import com.torlelor.bbwa.reader.PageContent;
import com.torlelor.bbwa.reader.ReaderWebView;

/**
 * 
 * Listener used for loading and destroying ad content 
 *
 */
public interface AdListener {
	
	/**
	 * Set an inline ad 
	 * @param readerWebView {@link ReaderWebView} containing state for popup inlines
	 * @param pageContent PageContent that contains the inline ad
	 */
	void setInlineAd(ReaderWebView readerWebView, PageContent pageContent);
	
	/**
	 * Set a related ad 
	 * @param adViewContainer viewflipper containing two instances of adview
	 * @param category ad section
	 * @param key additional targeting key
	 */
	void setRelatedAd(AdViewFlipper adViewContainer, String category, String key);

	/**
	 * Destroy ad contained in the {@link PageContent}
	 * @param pageContent PageContent that contains an ad to destroy
	 */
	void destroyAd(PageContent pageContent);
	
	/**
	 * Destroy related ad 
	 * @param category ad category of the ad to destroy
	 * @param key matching ad key of the ad to destroy
	 */
	void destroyRelatedAd(String category, String key);
	
	/**
	 * Pauses ad resources
	 */
	void pauseAds();
	
	/**
	 * Resumes ad resources
	 */
	void resumeAds();
	
	/**
	 * Destroy ads
	 */
	
	void destroyAds();
}
