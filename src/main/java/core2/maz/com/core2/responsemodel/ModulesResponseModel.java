/*
 * A MasterResponse that carries a list of ModuleResponseModel objects, one per module in the
 * response.
 */
package core2.maz.com.core2.responsemodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModulesResponseModel extends MasterResponse {

    ArrayList<ModuleResponseModel> modulesResponseModels;

    /**
     * Starting with an empty list means an instance created this way returns a non-null, empty
     * list from the getter.
     */
    public ModulesResponseModel() {
        modulesResponseModels = new ArrayList<>();
    }

    /**
     * Jackson passes the parsed JSON value for the list to this single parameter, and it is stored
     * without copying, so a null argument leaves the list null.
     */
    @JsonCreator
    public ModulesResponseModel(ArrayList<ModuleResponseModel> modulesResponseModels) {
        this.modulesResponseModels = modulesResponseModels;
    }

    public ArrayList<ModuleResponseModel> getModulesResponseModels() {
        return modulesResponseModels;
    }
}
