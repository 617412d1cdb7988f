/*
 * Callback contract through which an implementer receives a refresh with an integer state.
 */
package com.ralrarix.app.util;

public interface NetworkReceiverImpl {
	public void Refresh(int state);
}
