/*
 * Per-position callbacks for an unconfigured, available, failed or closed DFP ad.
 */
package com.torlelor.bbwa.ads;

public interface DfpAdRequestListener {
    public void onDfpAdNotConfiged(String position);
    public void onDfpAdAvailable(String position);
    public void onDfpAdRequestFailed(String position, String errorCode);
    public void onDfpAdClosed(String position);
}
