/*
 * Reads a VAST XML ad response in one pass and returns its media URL, duration in seconds and
 * tracking URLs as a VastPreRollData. parse sets up a pull parser without namespace processing,
 * and parseAdData copies the text of known tags into the fields. The collected values are then
 * built into the result, and the stream is closed whether or not parsing succeeds. Fields keep
 * their values between calls, so a reused instance returns earlier values for tags a later
 * document lacks.
 */
package com.torlelor.bbwa.ads;

import android.text.TextUtils;
import android.util.Xml;

import com.torlelor.bbwa.dataobjects.VastPreRollData;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastFeedParser {

    /**
     * Each field holds the text of the last matching tag seen, or stays empty if there was none.
     */
    private String mStreamUrl = "";
    private String mLength = "";
    private String mClickUrl = "";
    private String mPixelTrackerUrl = "";
    private String mStartTrackerUrl = "";
    private String mMiddleTrackerUrl = "";
    private String mEndTrackerUrl = "";
    private String mRedirectUrl = "";
    private String mClickTrackingUrl = "";
    private String mErrorTrackerUrl = "";

    public VastPreRollData parse(InputStream in, String inputEncoding)
            throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, inputEncoding);
            parseAdData(parser);
            // Duration is converted only after the whole document has been read.
            int intLength = getDurationInSeconds(mLength, ":");
            return new VastPreRollData(mStreamUrl, intLength, mClickUrl,
                    mClickTrackingUrl, mPixelTrackerUrl, mStartTrackerUrl,
                    mMiddleTrackerUrl, mEndTrackerUrl, mRedirectUrl, mErrorTrackerUrl);
        } finally {
            // Closes the caller's stream even when parsing throws.
            in.close();
        }
    }
    
    /**
     * Discards its arguments, so calls to it have no effect.
     */
    private void log(String item, String value){
        return;
    }

    private void parseAdData(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        String name = null;
        // Every event is walked but only start tags are examined, so nesting is ignored and a
        // later tag of the same name replaces an earlier value.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_TAG:
                name = parser.getName();
                if (name == null) {
                    break;
                }
                
                if (name.equals("Duration")) {
                    mLength = readText(parser);
                    log("Duration", mLength);
                } else if (name.equals("MediaFile")) {
                    // Only MediaFile elements with delivery progressive set the stream URL; any
                    // others are skipped.
                    String attr = parser.getAttributeValue(null, "delivery");
                    if (attr != null && attr.equals("progressive")) {
                        mStreamUrl = readText(parser);
                        log("Preroll Url", mStreamUrl);
                    }
                } else if (name.equals("ClickThrough")) {
                    mClickUrl = readText(parser);
                    log("ClickThrough Url=", mClickUrl);

                } else if (name.equals("Tracking")) {
                    // Tracking elements with an event other than start, midpoint or complete are
                    // skipped.
                    String attr = parser.getAttributeValue(null, "event");
                    if (attr != null && attr.equals("midpoint")) {
                        mMiddleTrackerUrl = readText(parser);
                        log("midpoint", mMiddleTrackerUrl);
                    } else if (attr != null && attr.equals("complete")) {
                        mEndTrackerUrl = readText(parser);
                        log("complete", mEndTrackerUrl);
                    } else if (attr != null && attr.equals("start")) {
                        mStartTrackerUrl= readText(parser);
                    }
                    
                } else if (name.equals("Impression")) {
                    mPixelTrackerUrl = readText(parser);
                    log("Impression", mPixelTrackerUrl);

                } else if(name.equals("ClickTracking")){
                    mClickTrackingUrl = readText(parser);
                } else if(name.equals("VASTAdTagURI")){
                    mRedirectUrl = readText(parser);
                    log("VASTAdTagURI", mRedirectUrl);
                } else if(name.equals("Error")){
                    mErrorTrackerUrl = readText(parser);
                    log("Error", mErrorTrackerUrl);
                }
                break;
            case XmlPullParser.END_TAG:
                break;
            default:
                break;
            }
            eventType = parser.next();
        }
    }

    // Reads the text content that directly follows the current start tag.
    private String readText(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        String result = "";
        // This consumes one event, and parseAdData then advances past it, so a start tag met here
        // is never examined itself.
        int eventType = parser.next();
        if (eventType == XmlPullParser.TEXT) {
            result = parser.getText();
        }

        return result;
    }
    
    /**
     * Splits on the delimiter, taken as a regular expression, and reads one, two or three parts as
     * seconds, minutes:seconds or hours:minutes:seconds. For example, 01:02:03 gives 3600 + 120 +
     * 3 = 3723. Parts beyond the third are ignored, and a part that is not an integer makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int getDurationInSeconds(String duration, String delimiter){
        // Null or empty input gives 0 rather than an exception.
        if(TextUtils.isEmpty(duration) || TextUtils.isEmpty(delimiter)){
            return 0;
        }
        
        int totalSeconds = 0;
        String[] strArr = duration.split(delimiter);
        if(strArr.length == 1){ //just seconds
            totalSeconds = Integer.parseInt(strArr[0]);
        } else if(strArr.length == 2){
            totalSeconds = Integer.parseInt(strArr[0]) * 60 + Integer.parseInt(strArr[1]);
        } else{
            totalSeconds = Integer.parseInt(strArr[0]) * 3600 + Integer.parseInt(strArr[1]) * 60 + Integer.parseInt(strArr[2]);
        }
        
        return totalSeconds;
    }
}
