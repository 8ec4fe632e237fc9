/*
 * Holds a parsed response carrying an HTML string, a CSS string and lists of image and resource
 * strings, on top of the fields inherited from MasterResponse. Jackson fills each field from the
 * JSON key named in its annotation, and the accessors only read or replace those fields.
 */
package core2.maz.com.core2.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import core2.maz.com.core2.data.api.responsemodel.MasterResponse;

import java.util.ArrayList;

/**
 * Unknown JSON keys are skipped instead of failing the parse, so extra server fields do not break
 * deserialisation; keys that are absent leave their field null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaveHtmlResponseContainer extends MasterResponse {

    @JsonProperty("css")
    private  String css;
    @JsonProperty("html")
    private  String html;
    @JsonProperty("images")
    private  ArrayList<String> images;
    @JsonProperty("resources")
    private  ArrayList<String> resources;

    public String getCss() {
        return css;
    }

    public String getHtml() {
        return html;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public ArrayList<String> getResources() {
        return resources;
    }

    public void setCss(String css) {
        this.css = css;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public void setResources(ArrayList<String> resources) {
        this.resources = resources;
    }

}
