/*
 * Describes one podcast episode and reads its playing time from the media file when that file is
 * already on disk. The constructor asks CacheUtils for the cached path built from the url, clipped
 * issue id and episode id; the getters then expose the stored values.
 */
package com.torlelor.bbwa.dataobjects;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.torlelor.bbwa.cache.CacheUtils;

import java.io.File;

public class Podcast {
	private String headline;
	private String url;
	private int length;
	private String id;
	private String section;
	private String summary;
	private long utime;
	private String clippedIssueId;
	private boolean isRelatedAudio;
	
	public Podcast (String hl, String clippedIssueId, String id, String section, String url, boolean isRelatedAudio) {
		this.headline = hl;
		this.id = id;
		this.section = section;
		this.summary = "";
		this.url = url;
		this.clippedIssueId = clippedIssueId;
		this.isRelatedAudio = true;
		
		// The cache path needs all three values, so if any is null the lookup is skipped and
		// length stays 0.
		if (clippedIssueId != null && id != null && url != null) {
			String filePath = CacheUtils.getMediaPath(url, clippedIssueId, id);
			File file = new File(filePath);
			if (!TextUtils.isEmpty(filePath) && file.exists()) {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			    try {
			    retriever.setDataSource(filePath);
			    // The retriever reports duration as a string in milliseconds; it is parsed and
			    // divided by 1000 with integer division, so 125900 becomes 125 seconds. A
			    // non-numeric string makes parseInt throw out of the constructor.
			    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			    if (duration != null) {
			    	this.length = Integer.parseInt(duration);
			    	this.length /= 1000;
			    }
			    } finally {
			    	try {
			    		retriever.release();
			    	} catch (Exception e) {
			    	}
			    }
			}
		}
	}

	public String getHeadline () {
		return this.headline;
	}

	public String getId () {
		return this.id;
	}

	public int getLength () {
		return this.length;
	}

	public String getSection () {
		return this.section;
	}

	public String getSummary () {
		return this.summary;
	}

	public String getUrl () {
		return this.url;
	}

	public long getUtime () {
		return this.utime;
	}
	
	public String getClippedIssueId() {
		return this.clippedIssueId;
	}
	
	public void setClippedIssueId(String clippedIssueId) {
		this.clippedIssueId = clippedIssueId;
	}
	
	public boolean isRelatedAudio() {
		return isRelatedAudio;
	}

}
