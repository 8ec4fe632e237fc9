/*
 * Serializable holder for two consent flags, partner and third_party.
 */
package core2.maz.com.core2.data.model;

import java.io.Serializable;

public class GdprModel implements Serializable {
    private Boolean partner, third_party;

    /**
     * Each field becomes true only when its argument is true; false leaves it null, and a null
     * argument throws NullPointerException when unboxed.
     */
    public GdprModel(Boolean partner, Boolean third_party) {
        if (partner)
            this.partner = true;
        if (third_party)
            this.third_party = true;
    }

    @Override
    public String toString() {
        return "GdprModel{" +
                "partner=" + partner +
                ", third_party=" + third_party +
                '}';
    }
}
