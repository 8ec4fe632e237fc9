/*
 * Mutable bean of a chapter's identifier and section strings. Both stay null until set, and no
 * method checks their values.
 */
package core2.maz.com.core2.data.api.responsemodel;

/**
 * Metadata of an hpub chapter.
 */
public class MetaData {
    private String identifier;
    private String section;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

}
