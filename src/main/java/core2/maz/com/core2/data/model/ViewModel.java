/*
 * Holds view-count limits bound from JSON by Jackson: freeViews, resetAfter and registerAfter as
 * ints and registerRequired as a boolean. Each starts at 0 or false, and that value remains when
 * its key is absent. It has no ignoreUnknown annotation, so unknown keys follow the mapper's own
 * setting.
 */
package core2.maz.com.core2.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ViewModel {
    @JsonProperty("freeViews")
    private int freeViews = 0;
    @JsonProperty("resetAfter")
    private int resetAfter = 0;
    @JsonProperty("registerAfter")
    private int registerAfter = 0;

    public int getFreeViews() {
        return freeViews;
    }

    public int getResetAfter() {
        return resetAfter;
    }

    public int getRegisterAfter() {
        return registerAfter;
    }

    public void setFreeViews(int freeViews) {
        this.freeViews = freeViews;
    }

    public void setResetAfter(int resetAfter) {
        this.resetAfter = resetAfter;
    }

    public void setRegisterAfter(int registerAfter) {
        this.registerAfter = registerAfter;
    }

    /**
     * Declared after the accessors but bound the same way as the fields above.
     */
    @JsonProperty("registerRequired")
    private boolean registerRequired = false;

    public boolean isRegisterRequired() {
        return registerRequired;
    }

    public void setRegisterRequired(boolean registerRequired) {
        this.registerRequired = registerRequired;
    }

}
