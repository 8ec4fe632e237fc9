/*
 * Groups a section's identifer and name with an ordered list of SectionContentModel blocks; it
 * holds data only and has no logic.
 */
package core2.maz.com.core2.model;

import java.util.ArrayList;

public class SectionModel {
    private  String identifer;
    /**
     * Null until setListSectionContent is called, so code that iterates it must check for null
     * first.
     */
    private ArrayList<SectionContentModel> listSectionContent;
    private  String name;

    public SectionModel() {
    }

    public String getIdentifer() {
        return identifer;
    }

    public ArrayList<SectionContentModel> getListSectionContent() {
        return listSectionContent;
    }

    public String getName() {
        return name;
    }

    public void setIdentifer(String identifer) {
        this.identifer = identifer;
    }

    public void setListSectionContent(ArrayList<SectionContentModel> listSectionContent) {
        this.listSectionContent = listSectionContent;
    }

    public void setName(String name) {
        this.name = name;
    }
}
