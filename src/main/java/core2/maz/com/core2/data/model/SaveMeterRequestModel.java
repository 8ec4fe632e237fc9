package core2.maz.com.core2.data.model;

import java.util.List;

/**
 * Body of the meters call: the identifiers of the items counted so far.
 */
public class SaveMeterRequestModel extends BaseModel {
    private List<String> contents;

    /**
     * The caller's list is kept itself, so later changes to it alter the body.
     */
    public SaveMeterRequestModel(List<String> contents) {
        this.contents = contents;
    }
}
