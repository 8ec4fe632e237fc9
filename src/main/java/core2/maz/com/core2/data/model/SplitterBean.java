/*
 * Mutable holder with two content strings named left and right, a separate value string and a
 * delimiter flag; it runs no logic, so each field is exactly what a caller last set.
 */
package core2.maz.com.core2.data.model;

public class SplitterBean
{
    private String leftContentPart;
    private String rightContentPart;
    /**
     * Stays false until setDelimeterAvailable is called; the three strings start null.
     */
    private boolean isDelimeterAvailable;
    private String value;
    public String getLeftContentPart()
    {
        return leftContentPart;
    }

    public String getRightContentPart()
    {
        return rightContentPart;
    }

    public String getValue() {
        return value;
    }

    public boolean isDelimeterAvailable()
    {
        return isDelimeterAvailable;
    }

    public void setDelimeterAvailable(boolean delimeterAvailable)
    {
        isDelimeterAvailable = delimeterAvailable;
    }

    public void setLeftContentPart(String leftContentPart)
    {
        this.leftContentPart = leftContentPart;
    }

    public void setRightContentPart(String rightContentPart)
    {
        this.rightContentPart = rightContentPart;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
