/*
 * Holds a list of podcasts and turns a raw podcasts JSON feed into cache records. parseRawJson
 * splits the feed's podcasts array into one CacheRecord per entry, keyed by the entry's url, with
 * the entry's own JSON as its payload.
 */
package com.torlelor.bbwa.dataobjects;

import com.torlelor.bbwa.cache.CacheRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastList {

	private ArrayList<Podcast> podcasts;
	public PodcastList () {
	}

	public ArrayList<Podcast> getPodcasts () {
		return this.podcasts;
	}

	/**
	 * Reports 0 when the list was never set, rather than throwing.
	 */
	public int size () {
		int size = 0;
		if (this.podcasts != null) {
			size = this.podcasts.size();
		}
		return size;
	}
	
	public static ArrayList<CacheRecord> parseRawJson(String rawJson) {
		ArrayList<CacheRecord> cacheStories = new ArrayList<CacheRecord>();
		JSONObject obj = null;
		try {
			obj = new JSONObject(rawJson);
		} catch (JSONException e) {
			// Malformed JSON is only logged; the method then returns an empty list instead of
			// throwing.
			e.printStackTrace();
		}
		if (obj != null) {
			JSONArray arr = obj.optJSONArray("podcasts");
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject innerObj = arr.optJSONObject(i);
					String url = innerObj.optString("url");
					if (url != null) {
						String json = innerObj.toString();
						CacheRecord cr = new CacheRecord(url, json, null);
						cacheStories.add(cr);
					}
				}
			}
		}
		return cacheStories;
	}

}
