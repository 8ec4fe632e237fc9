/*
 * Plain holder for one block of section content: a list of identifier strings, a list of label
 * strings and a single lastIdentifier string.
 */
package core2.maz.com.core2.model;

import java.util.ArrayList;

public class SectionContentModel {
    /**
     * All three fields stay null until set; the setters keep the given list objects as they are,
     * so later changes to those lists show through the getters.
     */
    private ArrayList<String> identifierList;
    private ArrayList<String> labelList;
    private String lastIdentifier;

    public SectionContentModel() {
    }

    public ArrayList<String> getIdentifierList() {
        return identifierList;
    }

    public ArrayList<String> getLabelList() {
        return labelList;
    }

    public String getLastIdentifier() {
        return lastIdentifier;
    }

    public void setIdentifierList(ArrayList<String> identifierList) {
        this.identifierList = identifierList;
    }

    public void setLabelList(ArrayList<String> labelList) {
        this.labelList = labelList;
    }

    public void setLastIdentifier(String lastIdentifier) {
        this.lastIdentifier = lastIdentifier;
    }
}
