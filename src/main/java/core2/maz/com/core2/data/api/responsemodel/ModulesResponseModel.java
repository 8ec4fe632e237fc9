/*
 * Jackson model that wraps a list of ModuleResponseModel entries.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModulesResponseModel extends MasterResponse {
    private ArrayList<ModuleResponseModel> modulesResponseModels;

    /**
     * Jackson uses this constructor, passing the list in as its only argument. The list is stored
     * as given, not copied.
     */
    @JsonCreator
    public ModulesResponseModel(ArrayList<ModuleResponseModel> modulesResponseModels) {
        this.modulesResponseModels = modulesResponseModels;
    }

    public ArrayList<ModuleResponseModel> getModulesResponseModels() {
        return modulesResponseModels;
    }

    /**
     * Starts with an empty list, so the getter returns an empty list rather than null here.
     */
    public ModulesResponseModel() {
        modulesResponseModels = new ArrayList<>();
    }
}
