/*
 * Holds a print subscriber's credentials as plain fields with getters and setters: a combo flag, a
 * publisher id and a SubscribeDataModel. It has no logic, so each value is read back exactly as it
 * was set.
 */
package core2.maz.com.core2.data.model;

/**
 * Print subscriber credentials linked to an app user.
 */
public class PrintSubCredentialModel {
    private boolean combo;
    private String publisherid;
    /**
     * Which fields of this object are filled depends on the constructor used to build it.
     */
    private SubscribeDataModel subscriberdata;

    public boolean isCombo() {
        return combo;
    }

    public void setCombo(boolean combo) {
        this.combo = combo;
    }

    public String getPublisherid() {
        return publisherid;
    }

    public void setPublisherid(String publisherid) {
        this.publisherid = publisherid;
    }

    public SubscribeDataModel getSubscriberdata() {
        return subscriberdata;
    }

    public void setSubscriberdata(SubscribeDataModel subscriberdata) {
        this.subscriberdata = subscriberdata;
    }

}
