/*
 * Immutable holder for a key and secret pair, both fixed once by the constructor.
 */
package com.torlelor.bbwa.login;

public class TwitterInfo {

	public final String key;
	public final String secret;

	public TwitterInfo(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
