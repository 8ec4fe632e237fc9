/*
 * Holds the outcome of a login lookup: either a Result with a user id, key and validity flag, or
 * an error string. The accessors fall back to false, an empty string or null when that part is
 * missing, so callers can query without null checks.
 */
package com.torlelor.bbwa.dataobjects;

public class LoginUserId {
	public final Result result;
	public final String error;

	public LoginUserId(Result result, String error) {
		this.result = result;
		this.error = error;
	}
	/**
	 * Building from an id and key always marks the result valid and leaves no error.
	 */
	public LoginUserId(String id, String key) {
		this.result = new Result(id, key, true);
		this.error = null;
	}
	
	public boolean isValid() {
		return (result != null) ? result.valid : false;
	}

	public String getErrorMessage() {
		return (error != null) ? error : "";
	}
	
	public String getUserId() {
		return (result != null) ? result.userId : null;
	}

	public String getUserKey() {
		return (result != null) ? result.userKey : null;
	}
	
	public static class Result {
		public final String userId;
		public final String userKey;
		public final boolean valid;
		
		public Result(String userId, String userKey, boolean valid) {
			this.userId = userId;
			this.userKey = userKey;
			this.valid = valid;
		}
	}
	
}
