package com.torlelor.bbwa.analytics;

import android.text.TextUtils;

import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.dataobjects.Story;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements utility methods for analytics code
 */
public class AnalyticsUtils
{
    /**
     * SimpleDateFormat keeps mutable state and these are shared statics, so callers on different
     * threads can corrupt each other's results.
     */
    private static SimpleDateFormat pubDateText = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
    /**
     * Example: "August 4, 2015" parsed by pubDateText and formatted here gives "2015-08-04".
     */
    private static SimpleDateFormat pubFormattedDateText = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static SimpleDateFormat pubFormattedDateTextEST = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static SimpleDateFormat appFirstLaunchDate = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    private static SimpleDateFormat hourOfDay = new SimpleDateFormat("HH", Locale.US);

    private AnalyticsUtils()
    {
    }


    /**
     * Method to format publication date in EST for comscore
     *
     * @param publishedTime Time in milliseconds
     * @return Formatted time string for comscore
     */
    public static String formatDateEST(long publishedTime)
    {
        // Time is displayed in EST
        pubFormattedDateTextEST.setTimeZone(TimeZone.getTimeZone("EST"));

        // Example: 0 formats as "1969-12-31 19:00:00", since EST is a fixed offset of minus five
        // hours with no daylight shift.
        Date pubDate = new Date(publishedTime);
        return pubFormattedDateTextEST.format(pubDate);
    }


    /**
     * Convert publication date to ComScore supported format.
     *
     * @param publicationDate
     * @return Date in supported format for ComScore
     */
    public static String formatDate(String publicationDate)
    {
        // date format is August 4, 2015

        String pubDateString = null;

        // Null or empty input returns null without trying to parse.
        if (!TextUtils.isEmpty(publicationDate))
        {
            Date pubDate = null;

            try
            {
                // Parsing is in the device's default zone, so the date written back comes out the
                // same as the text read in.
                pubDate = pubDateText.parse(publicationDate);
            }
            catch (ParseException e)
            {
                // An unparseable date is only logged; the method then returns null.
                e.printStackTrace();
            }

            if (pubDate != null)
            {
                pubDateString = pubFormattedDateText.format(pubDate);
            }
        }

        return pubDateString;
    }


    /**
     * Format section name by converting to lowercase and removing spaces
     *
     * @param sectionName
     * @return Formatted section name
     */
    public static String formatSectionName(String sectionName)
    {
        // Null or empty input gives "" rather than null, unlike the other helpers here.
        String formattedSectionName = "";

        if (!TextUtils.isEmpty(sectionName))
        {
            // convert section name to lowercase
            formattedSectionName = sectionName.toLowerCase(Locale.US);

            // remove white spaces
            formattedSectionName = formattedSectionName.replaceAll(" ", "");
        }

        return formattedSectionName;
    }


    /**
     * Method to concatenate author names - separated by comma ","
     *
     * @param authors
     */
    public static String generateAuthorString(ArrayList<Story.Author> authors)
    {
        // Stays null when no author has a non-empty name, so callers get null, not "".
        String authorStr = null;

        if (authors != null && authors.size() > 0)
        {
            for (Story.Author author : authors)
            {
                // Null entries and nameless authors are skipped, so no empty slots or stray commas
                // appear.
                if (author != null && !TextUtils.isEmpty(author.name))
                {
                    if (authorStr == null)
                    {
                        authorStr = author.name;
                    }
                    else
                    {
                        authorStr += "," + author.name;
                    }
                }
            }
        }

        return authorStr;
    }


    /**
     * Method to concatenate issue date with section name - joined by a dash "-"
     *
     * @param publicationDate
     * @param sectionName
     */
    public static String generateIssueString(String publicationDate, String sectionName)
    {
        String issueStr = null;

        // Either part missing, or a date that will not parse, gives null.
        if (!TextUtils.isEmpty(publicationDate) && !TextUtils.isEmpty(sectionName))
        {
            String pubDateString = formatDate(publicationDate);

            if (pubDateString != null)
            {
                // Example: "August 4, 2015" and "Features" give "2015-08-04-Features".
                issueStr = pubDateString + "-" + sectionName;
            }
        }

        return issueStr;
    }


    /**
     * Method to combine issuetype with downloadoption (lowercase) - joined by "."
     *
     * @param issueType
     * @param downloadOption
     */
    public static String generateIssueDownloadString(String issueType, String downloadOption)
    {
        String issueDownloadString = null;

        if (!TextUtils.isEmpty(issueType) && !TextUtils.isEmpty(downloadOption))
        {
            // Only the download option is lowercased; the issue type keeps its case.
            issueDownloadString = issueType + "." + downloadOption.toLowerCase(Locale.US);
            // Applied after lowercasing, so "Automatic" also becomes "auto"; any "automatic"
            // inside the issue type is shortened too.
            issueDownloadString = issueDownloadString.replace("automatic", "auto");
        }

        return issueDownloadString;
    }


    /**
     * Method to combine MediaItem's TypeItem (url or embed) with title - joined by "+"
     *
     * @param typeItem
     * @param title
     */
    public static String generateMediaString(String typeItem, String title)
    {
        String mediaString = null;

        if (!TextUtils.isEmpty(typeItem) && !TextUtils.isEmpty(title))
        {
            mediaString = typeItem + "+" + title;
        }

        return mediaString;
    }

    /**
     * Method to get App first launch date
     * @return date MM/dd/yyyy
     */
    public static String getAppFirstLaunchDate()
    {
        // Both the first-launch date and the hour are written in GMT, not device time.
        appFirstLaunchDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The stored first-launch time is read as epoch milliseconds.
        long appFirstLaunchTime = ConfigManager.getInstance(BusinessweekApplication.getInstance()).getAppFirstLaunchTime();
        Date firstLaunchDate = new Date(appFirstLaunchTime);
        return appFirstLaunchDate.format(firstLaunchDate);
    }

    /**
     * Method to get the hour of day
     * @return Hour of day in 24 hour format
     */
    public static String getHourOfDay()
    {
        // Example: 17:30 in a UTC+2 zone gives "15".
        hourOfDay.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = new Date();
        return hourOfDay.format(date);
    }
}
