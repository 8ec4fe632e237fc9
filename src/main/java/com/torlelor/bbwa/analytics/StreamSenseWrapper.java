package com.torlelor.bbwa.analytics;

import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.dataobjects.Preroll;
import com.torlelor.bbwa.dataobjects.Video;
import com.comscore.streaming.Clip;
import com.comscore.streaming.StreamSense;
import com.comscore.streaming.StreamSenseEventType;

import java.io.File;
import java.util.HashMap;

/**
 * StreamSense SDK custom playlist event mapping
 */
public class StreamSenseWrapper
{
    // Standard label keys
    private static final String LABEL_CONTENT_ID = "ns_st_ci";       // Content ID
    private static final String LABEL_CLIP_URL = "ns_st_cu";         // Clip URL
    private static final String LABEL_CLIP_LENGTH = "ns_st_cl";      // Duration of the clip in milliseconds
    private static final String LABEL_PLAYLIST_LENGTH = "ns_st_ca";  // Length of the playlist in milliseconds
    private static final String LABEL_PLAYLIST_TOTAL_CLIPS = "ns_st_cp";   // Clip playlist - total number of clips
    private static final String LABEL_PLAYLIST_TITLE = "ns_st_pl";   // Playlist title, populated only for clips
    private static final String LABEL_PROGRAM_TITLE = "ns_st_pr";    // Program title - ad hoc hierarchy such as the "section name"
    private static final String LABEL_STREAM_TYPE = "ns_st_ty";      // Stream type - enum [vod|live|pre-roll|post-roll|mid-roll|mixed]
    private static final String LABEL_PLAYER_WINDOW_STATE = "ns_st_ws"; // Window state - enum [full|normal]
    private static final String LABEL_PLAYER_VOLUME = "ns_st_vo";    // Volume
    private static final String LABEL_BITRATE = "ns_st_br";          // Bitrate
    private static final String LABEL_MEDIA_PLAYER_NAME = "ns_st_mp";   // Media player name
    private static final String LABEL_MEDIA_PLAYER_VERSION = "ns_st_mv"; // Media player version
    private static final String LABEL_PUBLISHER_NAME = "ns_st_pu";   // Content publisher name
    private static final String LABEL_PUBLISH_DATE = "ns_st_dt";     // Content publish date. Format "YYYY-MM-DD hh:mm:ss"
    private static final String LABEL_CLIP_NUMBER = "ns_st_cn";      // Clip number. This is an incremental count starting with 1
    private static final String LABEL_ADVERTISEMENT_FLAG = "ns_st_ad"; // Ad flag. This is used to label stream events as ads
    private static final String LABEL_TOTAL_PARTS = "ns_st_tp";      // Part total
    private static final String LABEL_PART_NUMBER = "ns_st_pn";      // Part number. For a single clip the value will be "1"
    private static final String LABEL_EPISODE_LENGTH = "ns_st_el";   // Episode length in milliseconds
    private static final String LABEL_LIVE_FLAG = "ns_st_li";        // Live flag
    private static final String LABEL_EPISODE_TITLE = "ns_st_ep";    // Episode title
    private static final String LABEL_CLIP_DIMENSIONS = "ns_st_cs";      // Frame size. Format: width x height
    private static final String LABEL_BSS_PEOPLE_NAMES = "bss_people_names";
    private static final String LABEL_BSS_PEOPLE_CODES = "bss_people_codes";
    private static final String LABEL_BSS_COMPANIES = "bss_companies";
    private static final String LABEL_BSS_NI_CODES = "bss_ni_codes";
    private static final String LABEL_BSS_LIVE_TV_GEOGRAPHIC_REGION = "bss_tv_geo";
    private static final String LABEL_BSS_KEYWORDS = "bss_keywords";
    private static final String LABEL_BSS_BBW_ISSUE = "bss_bbw_issue";
    private static final String LABEL_BSS_NETWORK = "bss_network";
    private static final String LABEL_BSS_CONTINUOUS_PLAY_FLAG = "bss_cont_play";

    // StreamSense related labels
    private static final String LABEL_PLAYLIST_PLAYBACK_COMPLETE = "ns_st_pe"; // Playback is complete custom method.

    // StreamSense related labels
    private static final String LABEL_USER_INTERACTION = "ns_st_ui"; // user interaction

    // comscore specific field names (mandatory label keys)
    private static final String COMSCORE_PARAM_NS_SITE = "ns_site"; // Site ID
    private static final String COMSCORE_PARAM_BB_VERSION = "bb_version"; //App Version
    private static final String COMSCORE_PARAM_BB_USERID = "bb_userid"; //User ID
    private static final String COMSCORE_PARAM_BB_USERTYPE = "bb_usertype"; //User Type

    private static final String LABEL_ADVERTISEMENT_FLAG_TRUE = "1";  // ns_st_ad is set to true - 1

    public static enum STREAM_SENSE_EVENT
    {
        BUFFER,
        PLAY,
        PAUSE,
        STOP,
        PLAYLIST_PLAYBACK_COMPLETE,
        SEEK_START,
        SEEK_COMPLETE
    }

    // ComScore StreamSense API's StreamSense instance.
    private StreamSense streamSense;

    public StreamSenseWrapper()
    {
        // Each wrapper owns its own StreamSense instance, and all labels set here go to it.
        streamSense = new StreamSense();
    }


    /**
     * Reset and initialize StreamSense instance with default player labels (standard)
     */
    public void init(String issueId)
    {
        // A null or empty issue id leaves the instance as it was, without a reset and with the old
        // labels still in place.
        if (!TextUtils.isEmpty(issueId))
        {
            // The reset clears the earlier session before the new player labels are set.
            streamSense.reset();

            HashMap<String, String> playerLabels = new HashMap<String, String>();
            // The player name takes the site ID value, and the player version takes the app
            // version.
            playerLabels.put(LABEL_MEDIA_PLAYER_NAME, AnalyticsManager.getComScoreNsSite());
            playerLabels.put(LABEL_MEDIA_PLAYER_VERSION, AnalyticsManager.getComScoreAppVersion());
            playerLabels.put(LABEL_PLAYER_WINDOW_STATE, "full");

            playerLabels.put(COMSCORE_PARAM_NS_SITE, AnalyticsManager.getComScoreNsSite());
            playerLabels.put(COMSCORE_PARAM_BB_VERSION, AnalyticsManager.getComScoreAppVersion());
            playerLabels.put(COMSCORE_PARAM_BB_USERID, AnalyticsManager.getComScoreUserId());
            playerLabels.put(COMSCORE_PARAM_BB_USERTYPE, AnalyticsManager.getComScoreUserType());

            playerLabels.put(LABEL_BSS_BBW_ISSUE, issueId);

            streamSense.setLabels(playerLabels);
        }
    }


    /**
     * Helper method to create StreamSense playlist object for a local video file.
     *
     * @param videoPath
     * @param issueType
     */
    public void setPlaylist(String videoPath, String issueType)
    {
        if (!TextUtils.isEmpty(videoPath))
        {
            HashMap<String, String> metaData = null;
            metaData = new HashMap<String, String>();

            boolean isContinuousPlay = false;

            // Add video player labels (playlist labels)
            metaData.put(LABEL_PLAYLIST_TITLE, issueType);

            // length of playlist in milliseconds
            String contentLengthInMilliTexrString = "0";

            // verify the video file exists
            File videoFile = new File(videoPath);
            // When the file is missing, the playlist length is sent as "0".
            if (!TextUtils.isEmpty(videoPath) && videoFile.exists())
            {
                MediaMetadataRetriever metaDataRetriever = new MediaMetadataRetriever();
                metaDataRetriever.setDataSource(videoPath);

                // Duration is read straight from the file in milliseconds. It may come back null,
                // and null is what is then stored.
                contentLengthInMilliTexrString = metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                try
                {
                    metaDataRetriever.release();
                }
                catch (Exception e)
                {
                }
            }

            metaData.put(LABEL_PLAYLIST_LENGTH, contentLengthInMilliTexrString);
            metaData.put(LABEL_PLAYLIST_TOTAL_CLIPS, "1");

            // Local-file playback is always reported as not continuous.
            metaData.put(LABEL_BSS_CONTINUOUS_PLAY_FLAG, isContinuousPlay ? "1" : "0");

            streamSense.setPlaylist(metaData);
        }
    }


    /**
     * Helper method to create StreamSense playlist object using the attributes of non-livecast Video object
     *
     * @param video
     * @param issueType
     */
    public void setPlaylist(Preroll preroll, Video video, String issueType, boolean isContinuousPlay)
    {
        if (video != null)
        {
            HashMap<String, String> metaData = null;
            metaData = new HashMap<String, String>();

            // Add video player labels (playlist labels)
            metaData.put(LABEL_PLAYLIST_TITLE, issueType);

            // length of playlist = (clip_length_1 + clip_length_2 + ... + clip_length_n)
            // convert content length to milliseconds as required by comScore StreamSense SDK.
            long contentLengthInMilli = 0;
            int numberOfClips = 1;
            // When the pre-roll is valid, it counts as the first clip of the playlist and its
            // length is added to the total.
            if (preroll != null && preroll.isValid())
            {
                // Lengths come in seconds. Example: a 15 s pre-roll and a 120 s video give
                // "135000" and 2 clips.
                contentLengthInMilli = (preroll.getLength() + video.getLength()) * 1000;
                numberOfClips = 2;
            }
            else
            {
                contentLengthInMilli = video.getLength() * 1000;
            }
            String contentLengthInMilliTexrString = String.valueOf(contentLengthInMilli);

            // NOTE: Value of length needs to be String for this SDK to work.
            metaData.put(LABEL_PLAYLIST_LENGTH, contentLengthInMilliTexrString);

            // Set number of clips. This is a string
            metaData.put(LABEL_PLAYLIST_TOTAL_CLIPS, String.valueOf(numberOfClips));

            metaData.put(LABEL_BSS_CONTINUOUS_PLAY_FLAG, isContinuousPlay ? "1" : "0");

            streamSense.setPlaylist(metaData);
        }
    }


    /**
     * Helper method to create StreamSense clip object for the pre-roll using non-livecast Preroll object.
     *
     * @param preroll
     * @param prerollEmbed
     * @param sectionName
     */
    public void setPrerollClip(Preroll preroll, String prerollEmbed, String sectionName)
    {
        if (preroll != null && preroll.isValid())
        {
            HashMap<String, String> prerollMetaData = null;

            // Player labels for the pre-roll clip. Note that "ns_st_ad" label is set to true.
            prerollMetaData = new HashMap<String, String>();
            // The pre-roll is always clip 1, which matches the video being clip 2 when a pre-roll
            // is on.
            prerollMetaData.put(LABEL_CLIP_NUMBER, "1");
            // The content ID is the embed passed in, not a value taken from the Preroll object.
            prerollMetaData.put(LABEL_CONTENT_ID, prerollEmbed);

            // NOTE: Value of length needs to be String for this SDK to work.
            prerollMetaData.put(LABEL_CLIP_LENGTH, String.valueOf(preroll.getLength() * 1000));    // converted to milliseconds
            prerollMetaData.put(LABEL_PART_NUMBER, "1");

            // NOTE: Value of length needs to be String for this SDK to work.
            prerollMetaData.put(LABEL_TOTAL_PARTS, "1");

            prerollMetaData.put(LABEL_EPISODE_LENGTH, String.valueOf(preroll.getLength() * 1000));
            prerollMetaData.put(LABEL_PROGRAM_TITLE, sectionName);
            prerollMetaData.put(LABEL_EPISODE_TITLE, "Advertisement");

            prerollMetaData.put(LABEL_STREAM_TYPE, "pre-roll");
            prerollMetaData.put(LABEL_PUBLISHER_NAME, "Advertisement");
            prerollMetaData.put(LABEL_ADVERTISEMENT_FLAG, LABEL_ADVERTISEMENT_FLAG_TRUE);

            // Preroll frame size is left as 0
            prerollMetaData.put(LABEL_CLIP_DIMENSIONS, "0");

            prerollMetaData.put(LABEL_CLIP_URL, preroll.getUrl());
            prerollMetaData.put(LABEL_BSS_NETWORK, BusinessweekApplication.getCurrentNetwork());

            streamSense.setClip(prerollMetaData);
        }
    }


    /**
     * Helper method to create StreamSense clip object for the offline video issue type from a local video file.
     *
     * @param videoPath
     * @param embed
     * @param publicationDate
     * @param issueType
     */
    public void setVideoClip(String videoPath, String embed, String publicationDate, String issueType)
    {
        if (!TextUtils.isEmpty(videoPath))
        {
            HashMap<String, String> clipMetaData = null;
            clipMetaData = new HashMap<String, String>();

            // Player labels for the clip.
            clipMetaData.put(LABEL_CLIP_NUMBER, "1");
            clipMetaData.put(LABEL_CONTENT_ID, embed);

            String contentLengthInMilliTexrString = "0";
            String frameSize = "0"; // "width x height" format

            // verify the video file exists
            File videoFile = new File(videoPath);
            if (!TextUtils.isEmpty(videoPath) && videoFile.exists())
            {
                MediaMetadataRetriever metaDataRetriever = new MediaMetadataRetriever();
                metaDataRetriever.setDataSource(videoPath);

                // The bitrate and frame-size keys are only read on API 14 and above. Below that,
                // the size stays "0" and no bitrate is sent.
                if (Build.VERSION.SDK_INT >= 14)
                {
                    // bitrate in bits per second.
                    String bitRateInBitsPerSec = metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);

                    // Bitrate goes on the StreamSense instance itself, not on the clip map, so it
                    // stays in place for later clips.
                    streamSense.setLabel(LABEL_BITRATE, bitRateInBitsPerSec);

                    // frame width x frame height
                    String frameWidth = metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String frameHeight = metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                    // set frame size only if frameWidth & frameHeight are both valid values
                    if (!TextUtils.isEmpty(frameWidth) && !TextUtils.isEmpty(frameHeight))
                    {
                        // Example: width "1280" and height "720" give "1280x720".
                        frameSize = frameWidth + "x" + frameHeight;
                    }
                }

                // length of video clip in milliseconds
                contentLengthInMilliTexrString = metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                try
                {
                    metaDataRetriever.release();
                }
                catch (Exception e)
                {
                }
            }

            // NOTE: Value of length needs to be String for this SDK to work.
            clipMetaData.put(LABEL_CLIP_LENGTH, contentLengthInMilliTexrString);
            clipMetaData.put(LABEL_PART_NUMBER, "1");

            // NOTE: Value of length needs to be String for this SDK to work.
            clipMetaData.put(LABEL_TOTAL_PARTS, "1");

            clipMetaData.put(LABEL_EPISODE_LENGTH, contentLengthInMilliTexrString);
            clipMetaData.put(LABEL_PROGRAM_TITLE, issueType);

            // This gives null when the date will not parse, and null is then what gets stored as
            // the episode title.
            String issueString = AnalyticsUtils.generateIssueString(publicationDate, issueType);
            clipMetaData.put(LABEL_EPISODE_TITLE, issueString);
            clipMetaData.put(LABEL_STREAM_TYPE, "vod");
            clipMetaData.put(LABEL_PUBLISHER_NAME, "Businessweek");

            String formattedPublicationDate = AnalyticsUtils.formatDate(publicationDate);
            if (formattedPublicationDate != null)
            {
                // Only the day is known, so midnight is added to match the "YYYY-MM-DD hh:mm:ss"
                // format.
                clipMetaData.put(LABEL_PUBLISH_DATE, formattedPublicationDate + " 00:00:00");
            }

            // Offline video has the same clip url as embed
            clipMetaData.put(LABEL_CLIP_DIMENSIONS, frameSize);
            clipMetaData.put(LABEL_CLIP_URL, embed);
            clipMetaData.put(LABEL_BSS_NETWORK, BusinessweekApplication.getCurrentNetwork());

            streamSense.setClip(clipMetaData);
        }
    }


    /**
     * Helper method to create StreamSense clip object using Video object.
     *
     * @param video
     * @param embed
     * @param sectionName
     * @param isPrerollEnabled
     */
    public void setVideoClip(Video video, String embed, String sectionName, boolean isPrerollEnabled)
    {
        HashMap<String, String> clipMetaData = null;
        clipMetaData = new HashMap<String, String>();

        // Without a video URL no clip is set, and StreamSense keeps whatever clip it had before.
        if (null != video && null != video.getUrl())
        {
            // Player labels for the clip.
            clipMetaData.put(LABEL_CLIP_NUMBER, isPrerollEnabled ? "2" : "1");    // clip number; 2 when a pre-roll plays first
            clipMetaData.put(LABEL_CONTENT_ID, embed);

            // NOTE: Value of length needs to be String for this SDK to work.
            clipMetaData.put(LABEL_CLIP_LENGTH, String.valueOf(video.getLength() * 1000)); // converted to milliseconds, as a String
            clipMetaData.put(LABEL_PART_NUMBER, "1");

            // NOTE: Value of length needs to be String for this SDK to work.
            clipMetaData.put(LABEL_TOTAL_PARTS, "1");

            clipMetaData.put(LABEL_EPISODE_LENGTH, String.valueOf(video.getLength() * 1000));
            clipMetaData.put(LABEL_PROGRAM_TITLE, sectionName);
            clipMetaData.put(LABEL_EPISODE_TITLE, video.getTitle());
            clipMetaData.put(LABEL_STREAM_TYPE, "vod");
            clipMetaData.put(LABEL_PUBLISHER_NAME, "Businessweek");
            // Published time is in seconds; the 1000L keeps the multiply in long arithmetic.
            clipMetaData.put(LABEL_PUBLISH_DATE, AnalyticsUtils.formatDateEST(1000L * video.getPublishedTime())); // Convert secs to milliseconds
            clipMetaData.put(LABEL_CLIP_DIMENSIONS, "0"); // frame size not available yet; updated later through updateClipDimensions.

            clipMetaData.put(LABEL_CLIP_URL, video.getUrl());

            // BSS-specific labels
            clipMetaData.put(LABEL_BSS_KEYWORDS, video.getMetadata("keywords_1"));
            clipMetaData.put(LABEL_BSS_NI_CODES, video.getMetadata("ni_code_1"));
            clipMetaData.put(LABEL_BSS_PEOPLE_NAMES, video.getMetadata("people_name_1"));
            clipMetaData.put(LABEL_BSS_PEOPLE_CODES, video.getMetadata("people_code_1"));
            clipMetaData.put(LABEL_BSS_COMPANIES, video.getMetadata("company_ticker_1"));
            clipMetaData.put(LABEL_BSS_NETWORK, BusinessweekApplication.getCurrentNetwork());

            streamSense.setClip(clipMetaData);
        }
    }


    /**
     * Method to update Video clip Dimensions for comScore
     *
     * @param width
     * @param height
     */
    public void updateClipDimensions(int width, int height)
    {
        // Zero or negative sizes are ignored, so the "0" placeholder stays until real dimensions
        // arrive.
        if (streamSense != null && width > 0 && height > 0)
        {
            String frameSize = width + "x" + height;
            // Only the current clip is changed; a clip set after this starts again without
            // dimensions.
            Clip currentClip = streamSense.getClip();

            if (currentClip != null)
            {
                currentClip.setLabel(LABEL_CLIP_DIMENSIONS, frameSize);
            }
        }
    }


    /**
     * Update volume setting on ComScore given a percentage between 0-100.
     *
     * @param volumePercentage Current volume percentage
     */
    public void updateVolume(int volumePercentage)
    {
        // Update playback volume setting
        streamSense.setLabel(LABEL_PLAYER_VOLUME, String.valueOf(volumePercentage));
    }


    /**
     * Public method for notifying events
     *
     * @param event
     * @param position
     * @param isUserInitiated
     */
    public void notify(STREAM_SENSE_EVENT event, long position, boolean isUserInitiated)
    {
        String extraParams;
        HashMap<String, String> extras = new HashMap<String, String>();

        switch(event)
        {
            case BUFFER :
                streamSense.notify(StreamSenseEventType.BUFFER, position);
                break;
            case PLAY :
                // The ns_st_ui label is only added for user actions; automatic events go out with
                // an empty extras map.
                extraParams = isUserInitiated ? "play" : null;
                if (extraParams != null)
                {
                    extras.put(LABEL_USER_INTERACTION, extraParams);
                }
                streamSense.notify(StreamSenseEventType.PLAY, extras, position);
                break;
            case PAUSE :
                extraParams = isUserInitiated ? "pause" : null;
                if (extraParams != null)
                {
                    extras.put(LABEL_USER_INTERACTION, extraParams);
                }
                streamSense.notify(StreamSenseEventType.PAUSE, extras, position);
                break;
            case STOP:
                extraParams = isUserInitiated ? "stop" : null;
                if (extraParams != null)
                {
                    extras.put(LABEL_USER_INTERACTION, extraParams);
                }
                // STOP and PLAYLIST_PLAYBACK_COMPLETE both send END, and only ns_st_pe=1 tells
                // them apart.
                streamSense.notify(StreamSenseEventType.END, extras, position);
                break;
            case PLAYLIST_PLAYBACK_COMPLETE:
                extraParams = isUserInitiated ? "stop" : null;
                if (extraParams != null)
                {
                    extras.put(LABEL_USER_INTERACTION, extraParams);
                }

                // Add playback complete param to customMap. NOTE: value needs to be a String.
                extras.put(LABEL_PLAYLIST_PLAYBACK_COMPLETE, "1");

                streamSense.notify(StreamSenseEventType.END, extras, position);
                break;
            case SEEK_START:
                extraParams = isUserInitiated ? "scrub" : null;
                if (extraParams != null)
                {
                    extras.put(LABEL_USER_INTERACTION, extraParams);
                }
                // A seek is reported as PAUSE at its start and PLAY when it finishes, both marked
                // "scrub" when the user started it.
                streamSense.notify(StreamSenseEventType.PAUSE, extras, position);
                break;
            case SEEK_COMPLETE:
                extraParams = isUserInitiated ? "scrub" : null;
                if (extraParams != null)
                {
                    extras.put(LABEL_USER_INTERACTION, extraParams);
                }
                streamSense.notify(StreamSenseEventType.PLAY, extras, position);
                break;
        }
    }
}
