/*
 * Pairs an issue ID with an ordered podcast list and maps each podcast to its cached file path,
 * choosing the related-audio path, which also uses the podcast ID and the clippings flag, or the
 * plain podcast path.
 */
package com.torlelor.bbwa.audio;

import com.torlelor.bbwa.cache.CacheUtils;
import com.torlelor.bbwa.dataobjects.Podcast;

import java.util.ArrayList;

public class Playlist {

	private String issueId;
	private ArrayList<Podcast> podcasts;
	
	public Playlist(String issueId, ArrayList<Podcast> podcasts)
	{
		this.issueId = issueId;
		this.podcasts = podcasts;
	}

	public String getIssueId()
	{
		return issueId;
	}
	
	public int getSize()
	{	
		return podcasts != null ? podcasts.size() : 0;
	}
	
	public Podcast getPodcast(int index)
	{
		// A null list or an index at or past the end yields null instead of throwing.
		return podcasts != null && index < podcasts.size() ? podcasts.get(index) : null;
	}

	public String getFilename(Podcast podcast, boolean fromClippings)
	{
		String filename = null;
		if (podcast.isRelatedAudio())
		{
			filename = CacheUtils.getRelatedAudioPath(podcast.getUrl(), issueId, podcast.getId(), fromClippings);
		}
		else
		{
			filename = CacheUtils.getPodcastPath(podcast.getUrl(), issueId);
		}
		return filename;

	}
}
