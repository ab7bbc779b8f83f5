/*
 * Callback that receives a connection step's tag and its result string.
 */
package com.cyrero.httpconnect.content;

public interface Callable {
	public void call(ConnectTag tag, String result);
}
