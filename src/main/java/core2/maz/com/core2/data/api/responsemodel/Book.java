/*
 * Plain holder pairing a title with its ordered list of chapters; fields are package-private and
 * set through setters, with no JSON annotations.
 */
package core2.maz.com.core2.data.api.responsemodel;

import java.util.ArrayList;

public class Book {

    String title;
    ArrayList<Chapter> chapters;

    public ArrayList<Chapter> getChapters() {
        return chapters;
    }

    public String getTitle() {
        return title;
    }

    public void setChapters(ArrayList<Chapter> chapters) {
        this.chapters = chapters;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
