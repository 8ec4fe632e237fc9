/*
 * The constructor fixes source to APP, and no setter is offered to change it; toString prints the
 * value in quotes.
 */
package core2.maz.com.core2.requestmodel;

public class MasterRequestModel {
    private String source;

    public MasterRequestModel() {
        this.source = "APP";
    }

    public String getSource() {
        return source;
    }


    @Override
    public String toString() {
        return "MasterRequestModel{" +
                "source='" + source + '\'' +
                '}';
    }
}
