/*
 * Callback for handling an up press, returning a boolean to its caller.
 */
package com.torlelor.bbwa.issue;

public interface UpButtonListener {
	public boolean onUpPressed();
}
