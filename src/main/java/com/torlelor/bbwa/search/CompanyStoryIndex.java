/*
 * Pairs a company name with a list of story ids and a header flag, all set at construction and
 * only read back afterwards.
 */
package com.torlelor.bbwa.search;

import java.util.List;

public class CompanyStoryIndex {
    private String companyName;
    private List<String> storyIds;
    private boolean isHeader;

    /**
     * Leaves the story id list null, so getCompanyStoryIds callers must handle null.
     */
    public CompanyStoryIndex(String company) {
        this(company, null, false);
    }

    public CompanyStoryIndex(String company, List<String> storyIds) {
        this(company, storyIds, false);
    }

    public CompanyStoryIndex(String company, List<String> storyIds, boolean header) {
        this.companyName = company;
        this.storyIds = storyIds;
        this.isHeader = header;
    }

    public boolean isHeader() {
        return this.isHeader;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    /**
     * Returns the list reference given to the constructor.
     */
    public List<String> getCompanyStoryIds() {
        return this.storyIds;
    }
}
