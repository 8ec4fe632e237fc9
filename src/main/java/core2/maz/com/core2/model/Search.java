/*
 * Holds a search string together with a list of Menu items; both fields are package-private and
 * start null.
 */
package core2.maz.com.core2.model;

import core2.maz.com.core2.data.model.Menu;

import java.util.ArrayList;

public class Search {



    ArrayList<Menu> content;
    String searchString;


    public ArrayList<Menu> getContent() {
        return content;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setContent(ArrayList<Menu> content) {
        this.content = content;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }
}
