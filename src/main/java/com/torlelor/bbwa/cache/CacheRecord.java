package com.torlelor.bbwa.cache;

/**
 * One row to be cached: the record id (issue id or podcast url), its raw JSON and its date in
 * milliseconds (null when the record has none).
 */
public class CacheRecord {
    private String id;
    private String json;
    /**
     * A Long rather than a long, so a missing date stays null. Callers that unbox getDate() must
     * check for null first.
     */
    private Long date;

    public CacheRecord(String id, String json, Long date) {
        this.id = id;
        this.json = json;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getJson() {
        return json;
    }

    public Long getDate() {
        return date;
    }
}
