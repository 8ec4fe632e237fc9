/*
 * Enumerates the ways a user can sign in and gives each a readable label through toString;
 * UNKNOWN, and the default branch for any constant without its own case, both read "Unknown".
 */
package com.torlelor.bbwa.login;

public enum LoginType {
	EMAIL, FACEBOOK, TWITTER, CREATE_NEW_USER, UNKNOWN;
	
	@Override
	public String toString() {
		String val;
		switch (this) {
		case EMAIL:
			val = "Email";
			break;
		case FACEBOOK:
			val = "Facebook";
			break;
		case TWITTER:
			val = "Twitter";
			break;
		case CREATE_NEW_USER:
			val = "Create New User";
			break;
		case UNKNOWN:
		default:
			val = "Unknown";
			break;
		}
		return val;
	}
}
