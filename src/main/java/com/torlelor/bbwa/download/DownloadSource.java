package com.torlelor.bbwa.download;

/**
 * Determines the initiation of download. Pretty much useful for analytics
 */
public enum DownloadSource {
  /**
   * Identifies where a download was started.
   */
  COVERFLOW, MY_DOWNLOADS_PANEL, SUBSCRIPTION, AUTOMATIC
}
