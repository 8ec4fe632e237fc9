/*
 * Models a list of related stories with their identifiers, media artifacts and topics. isValid
 * only checks that every story can be identified.
 */
package com.torlelor.bbwa.dataobjects;

import java.util.List;

public class RelatedContentStories {

    public List<RelatedContentStory> stories;

    /**
     * Returns false when the list is null, or when any entry lacks a story, an identifier or an
     * identifier id. An empty list passes as valid because the loop has nothing to reject.
     */
    public boolean isValid() {
        if (stories != null) {
            for(RelatedContentStory story : stories) {
                if ((story == null) || (story.identifier == null) || (story.identifier.id == null)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * isValid checks only identifier and identifier.id, so any other field here may be null on a
     * list that passes.
     */
    public static class RelatedContentStory {

        public Identifier identifier;
        public String storyformat;
        public String headline;
        public String byline;
        public long date;
        public String summary;
        public List<Artifact> artifacts;
        public List<Topic> topics;
        public String body;
        public String shorturl;
        public String longurl;
        public String wire;
        public String copyright;
        public boolean isBloombergWire;
        public boolean isExternalLink;
        public boolean isPressRelease;
        public boolean isPartnerContent;
    }

    public static class Identifier {
        public String provider;
        public String id;
        public String url;
    }

    public static class Artifact {
        public String title;
        public String type;
        public String caption;
        public List<Asset> assets;

        /**
         * One rendition of an artifact; width, height and length default to 0 when absent.
         */
        public static class Asset {
            public String type;
            public String url;
            public int width;
            public int height;
            public int length;
        }
    }

    public static class Topic {
        public String id;
        public String name;
    }
}
