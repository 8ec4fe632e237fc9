/*
 * Holds a list of issues delivered under either an "issues" or a "result" key, and returns it
 * sorted by id. parseRawJson splits a raw list response into one CacheRecord per issue. Each
 * record uses the same single-issue form that Issue.parseRawJson reads.
 */
package com.torlelor.bbwa.dataobjects;

import android.text.TextUtils;

import com.torlelor.bbwa.cache.CacheRecord;
import com.torlelor.bbwa.download.DownloadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueList {
    private ArrayList<Issue> issues;
    private ArrayList<Issue> result;
    private boolean isSorted;

    private Comparator<Issue> idSort = new Comparator<Issue>() {
        @Override
        public int compare(Issue object1, Issue object2) {
            return object1.id.compareTo(object2.id);
        }
    };

    public IssueList() {}

    /**
     * Uses issues when present and result otherwise, and sorts that list in place once, by id
     * string order, so "10" comes before "9". The flag stays set, so the list is not sorted again
     * on later calls.
     */
    public ArrayList<Issue> getIssues() {
        ArrayList<Issue> items = ((issues == null) ? result : issues);
        if (items != null && !isSorted)
        {
            Collections.sort(items, idSort);
            isSorted = true;
        }

        return items;
    }

    /**
     * All issue-s downloaded from the net has id, date and raw json as a value.
     *
     * @return List<CacheRecord>
     */
    public static ArrayList<CacheRecord> parseRawJson(String inputValue)
    {
        ArrayList<CacheRecord> cacheRecords = new ArrayList<CacheRecord>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(inputValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject != null) {
            // Issues may be listed under the key "issues" or under "result".
            JSONArray jsonArray = jsonObject.optJSONArray("issues");
            if (jsonArray == null) {
                jsonArray = jsonObject.optJSONArray("result");
            }
            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject issue = jsonArray.optJSONObject(index);
                    String id = issue.optString("id");
                    String date = issue.optString("date");
                    // Elements missing an id or a date are skipped, and input that is not valid
                    // JSON yields an empty list.
                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(date)) {
                        // Wraps each issue as an object under an "issue" key, which org.json
                        // accepts without quotes; this matches what Issue.parseRawJson expects.
                        String value = "{issue:" + issue.toString() + "}";

                        Long returningFaulting = DownloadUtils.getTime(date);
                        CacheRecord item = new CacheRecord(id, value,returningFaulting);
                        cacheRecords.add(item);
                    }
                }
            }
        }

        return cacheRecords;
    }
}
