/*
 * Serializable holder for a title, a description, start and end dates kept as strings, and two
 * flags, active and all_access. isAllAccessActive combines the two flags.
 */
package core2.maz.com.core2.data.model;

import java.io.Serializable;

public class PrintSubDataModel implements Serializable {


    /**
     * Dates stay unparsed strings with no format check. Accessor names differ from field names:
     * getUserMessageTitle returns title, and getStartdate returns start_date.
     */
    private String title,description,start_date ,end_date ;
    private boolean all_access,active;

    public String getUserMessageTitle() {
        return title;
    }

    public void setUserMessageTitle(String title) {
        this.title = title;
    }

    public String getUserMessageDescription() {
        return description;
    }

    public void setUserMessageDescription(String description) {
        this.description = description;
    }

    public String getStartdate() {
        return start_date;
    }

    public void setStartdate(String startdate) {
        this.start_date = startdate;
    }

    public String getEnddate() {
        return end_date;
    }

    public void setEnddate(String enddate) {
        this.end_date = enddate;
    }

    public boolean isAllAccess() {
        return all_access;
    }

    public void setAllAccess(boolean all_access) {
        this.all_access = all_access;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * True only when both flags are set; for example, active=true with all_access=false returns
     * false.
     */
    public boolean isAllAccessActive(){
        return active && all_access;
    }

    /**
     * Lists every field; a null string prints as 'null' inside its quotes.
     */
    @Override
    public String toString() {
        return "PrintSubDataModel{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", start_date='" + start_date + '\'' +
                ", end_date='" + end_date + '\'' +
                ", all_access=" + all_access +
                ", active=" + active +
                '}';
    }
}
