package core2.maz.com.core2.model;

/**
 * A country the reader can pick: its name and its two-letter code.
 */
public class Country {
    private String name;
    /**
     * This is the two-letter code. Neither field is set anywhere in this class.
     */
    private String alpha_2;

    public String getName() {
        return name;
    }

    public String getAlpha_2() {
        return alpha_2;
    }
}
