/*
 * Base module ad type whose isModuleDfpAd check returns false unless a subclass overrides it.
 */
package core2.maz.com.core2.data.model;

import java.io.Serializable;

public class ModuleAd implements Serializable{

        public boolean isModuleDfpAd(){
            return false;
    }


}
