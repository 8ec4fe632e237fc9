/*
 * Holds app configuration: ad placements, privacy and terms strings, cover-video streaming and
 * subscription flags, and the settings kept in AppRatingConfig and ForeSeeConfig. Ad sections
 * arrive as a JSON array, and AdSectionsDeserializer, a Gson JsonDeserializer, flattens that array
 * into a two-level table keyed first by display section name and then by ad site name.
 * AdSections.getAds reads that table, so it returns data only for instances the deserializer
 * built; otherwise lookup stays null and every call returns null.
 */
package com.torlelor.bbwa.dataobjects;

import com.torlelor.bbwa.ads.AdInterstitialConfig;
import com.torlelor.bbwa.reader.ReaderUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;

public class Config
{
    public Ads ads;
    public String privacy;
    public String terms;
    public boolean streamCoverVideo;
    public AppRatingConfig app_rating_config;
    public ForeSeeConfig foresee_config;
    public boolean freeSubscription;

    public static class Ads
    {
        public AdSite splashscreen;
        public AdSite splashscreen_free;
        public AdSite issue_drawer_promo_free;
        public AdSections sections;
        public AdInterstitialConfig adInterstitialConfig;
    }

    public static class AppRatingConfig
    {
        public boolean rating_enabled;
        public int minimum_uses_until_prompt;
        public int minimum_days_until_prompt;
        public int minimum_pageviews_until_prompt;
        public int minimum_days_before_reminding;

        public AppRatingConfig(boolean enabled,
                               int minimumUsesUntilPrompt,
                               int minimumDaysUntilPrompt,
                               int minimumPageviewsUntilPrompt,
                               int minimumDaysBeforeReminding)
        {
            rating_enabled = enabled;
            minimum_uses_until_prompt = minimumUsesUntilPrompt;
            minimum_days_until_prompt = minimumDaysUntilPrompt;
            minimum_pageviews_until_prompt = minimumPageviewsUntilPrompt;
            minimum_days_before_reminding = minimumDaysBeforeReminding;
        }

        /**
         * Enabled only when the flag is set and all four thresholds are positive. For example,
         * rating_enabled true with minimum_days_before_reminding 0 reports false, so a zero
         * threshold turns the feature off rather than meaning no wait.
         */
        public boolean isEnabled() {
            return (rating_enabled &&
                    minimum_uses_until_prompt > 0 &&
                    minimum_days_until_prompt > 0 &&
                    minimum_pageviews_until_prompt > 0 &&
                    minimum_days_before_reminding > 0);
        }
    }

    public static class ForeSeeConfig
    {
        public boolean enabled;
        public int launch_count;
        public int age_in_days;

        public ForeSeeConfig(
                boolean enabled,
                int launchCount,
                int ageInDays)
        {
            this.enabled = enabled;
            this.launch_count = launchCount;
            this.age_in_days = ageInDays;
        }
    }

    public static class AdSite
    {
        public String siteid;
        public String adUnitId;
    }

    /**
     * These are the JSON shapes of one section and its ad sites, used only while deserializing and
     * never kept.
     */
    private static class AdSectionSite
    {
        public String name;
        public String siteid;
        public String adUnitId;
    }

    private static class AdSection
    {
        String name;
        ArrayList<AdSectionSite> adsites;
    }

    public static class AdSections
    {
        /**
         * The outer key is the display form of a section name and the inner key an ad site name;
         * the value is the site id or, when that is absent, the ad unit id.
         */
        private Hashtable<String, Hashtable<String,String>> lookup;

        /**
         * Returns null when the name is null or unknown, or when the table was never built. The
         * name is matched exactly as given, so callers must pass the display form that
         * ReaderUtils.getSectionNameToDisplay produces.
         */
        public Hashtable<String, String> getAds(String sectionName)
        {
            return (lookup != null && sectionName != null) ? lookup.get(sectionName) : null;
        }
    }

    public static class AdSectionsDeserializer implements JsonDeserializer<AdSections>
    {
        public AdSections deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException
        {
            AdSections parsed = new AdSections();
            // The table is created up front, so an empty JSON array still yields a non-null, empty
            // lookup.
            parsed.lookup = new Hashtable<String, Hashtable<String,String>>();

            JsonArray array = json.getAsJsonArray();
            for (JsonElement jsonElement : array)
            {
                AdSection adSection = context.deserialize(jsonElement, AdSection.class);
                // Sections without a name or site list are skipped, because Hashtable accepts no
                // null keys or values.
                if (adSection != null && adSection.name != null && adSection.adsites != null)
                {
                    Hashtable<String, String> lookup = new Hashtable<String, String>();
                    for (AdSectionSite adSectionSite : adSection.adsites)
                    {
                        // A site is kept only if it has a name and at least one id, and siteid
                        // wins: siteid "s1" with adUnitId "u1" stores "s1".
                        if (adSectionSite != null && adSectionSite.name != null &&
                                (adSectionSite.siteid != null || adSectionSite.adUnitId != null))
                        {
                            lookup.put(adSectionSite.name, (adSectionSite.siteid != null) ? adSectionSite.siteid : adSectionSite.adUnitId);
                        }
                    }
                    // A later section with the same display name replaces the earlier section's
                    // whole site table.
                    String prettyName = ReaderUtils.getSectionNameToDisplay(adSection.name);
                    parsed.lookup.put(prettyName, lookup);
                }
            }

            return parsed;
        }
    }
}
