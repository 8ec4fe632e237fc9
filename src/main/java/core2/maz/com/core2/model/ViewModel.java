/*
 * Jackson-mapped free-view settings: three ints, freeViews, resetAfter and registerAfter, and a
 * registerRequired flag, each bound to the JSON key in its annotation.
 */
package core2.maz.com.core2.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ViewModel {

    /**
     * The int fields start at 0, so JSON that lacks one of these keys leaves 0 in that field;
     * registerRequired likewise falls back to false.
     */
    @JsonProperty("freeViews")
    private int freeViews = 0;
    @JsonProperty("resetAfter")
    private int resetAfter = 0;
    @JsonProperty("registerAfter")
    private int registerAfter = 0;
    @JsonProperty("registerRequired")
    private boolean registerRequired ;

    public ViewModel() {
    }

    public int getFreeViews() {
        return freeViews;
    }

    public int getRegisterAfter() {
        return registerAfter;
    }

    public int getResetAfter() {
        return resetAfter;
    }

    public boolean isRegisterRequired() {
        return registerRequired;
    }

    public void setFreeViews(int freeViews) {
        this.freeViews = freeViews;
    }

    public void setRegisterAfter(int registerAfter) {
        this.registerAfter = registerAfter;
    }

    public void setRegisterRequired(boolean registerRequired) {
        this.registerRequired = registerRequired;
    }

    public void setResetAfter(int resetAfter) {
        this.resetAfter = resetAfter;
    }
}
