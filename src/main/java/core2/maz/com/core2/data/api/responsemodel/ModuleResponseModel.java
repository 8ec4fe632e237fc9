/*
 * Jackson-bound model of one module from a JSON response, adding a theme, a title and a list of
 * stories to whatever ModuleAd carries. Unknown keys are skipped instead of failing the parse. The
 * public setters let code build or change a module after parsing.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import core2.maz.com.core2.data.model.ModuleAd;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModuleResponseModel extends ModuleAd {

    /**
     * No default list is assigned, so this stays null when the JSON has no stories key.
     */
    @JsonProperty("stories")
    ArrayList<StoryResponseModel> stories;

    @JsonProperty("theme")
    private String theme;

    @JsonProperty("title")
    private String title;

    public ModuleResponseModel() {
    }

    public ArrayList<StoryResponseModel> getStories() {
        return stories;
    }

    public String getTheme() {
        return theme;
    }

    public String getTitle() {
        return title;
    }

    public void setStories(ArrayList<StoryResponseModel> stories) {
        this.stories = stories;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
