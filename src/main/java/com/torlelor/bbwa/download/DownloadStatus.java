package com.torlelor.bbwa.download;

/**
 * Enumeration representing different status of the content download.
 */
public enum DownloadStatus {

	/**
	 * An issue has been purchased but its is not in the feed
	 */
	INVALID_FEED_DATA(-2),

	/**
	 * Download failure
	 */
	FAILED(-1),

	/**
	 * Available downloading
	 */
	AVAILABLE(0),

	/**
	 * Scheduled for downloading
	 */
	QUEUED(1),

	/**
	 * Download in progress
	 */
	IN_PROGRESS(2),

	/**
	 * Downloaded
	 */
	DOWNLOADED(3),
	
	/**
	 * Codes 4 and 5 continue the ascending order, so code order should not be read as a simple
	 * download lifecycle.
	 */
	ARCHIVE_IN_PROGRESS(4),
	
	ARCHIVED(5);

	private int statusCode;

	/**
	 * constructor to map the enum to its status code
	 * 
	 * @param code
	 */
	DownloadStatus(int code) {
		statusCode = code;
	}

	/**
	 * maps the int value to enum
	 * 
	 * @param code
	 * @return the matching status, or null if none matches
	 */
	public static DownloadStatus getStatus(int code) {
		// Codes outside -2 to 5 return null, so callers must handle a null result.
		DownloadStatus status = null;
		switch (code) {
		case -2:
			status = INVALID_FEED_DATA;
			break;
		case -1:
			status = FAILED;
			break;
		case 0:
			status = AVAILABLE;
			break;
		case 1:
			status = QUEUED;
			break;
		case 2:
			status = IN_PROGRESS;
			break;
		case 3:
			status = DOWNLOADED;
			break;
		case 4:
			status = ARCHIVE_IN_PROGRESS;
			break;
		case 5:
			status = ARCHIVED;
			break;
		}
		return status;
	}

	/**
	 * returns the code represented by this enum
	 * 
	 * @return
	 */
	public int getStatusCode() {
		return statusCode;
	}
}
