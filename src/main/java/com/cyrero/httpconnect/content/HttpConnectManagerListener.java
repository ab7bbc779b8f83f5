/*
 * Callback that receives the step tag when the speaker setup chain completes.
 */
package com.cyrero.httpconnect.content;

public interface HttpConnectManagerListener {
    public void onHttpConnectComplete(ConnectTag connectTag);
}
