/*
 * Module ad variant that answers true to isModuleDfpAd, so callers can tell it apart without
 * instanceof.
 */
package core2.maz.com.core2.data.model;

public class ModuleDfpAd extends ModuleAd {
    @Override
    public boolean isModuleDfpAd() {
       return true;
    }
}
