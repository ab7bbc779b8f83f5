package com.cyrero.httpconnect.content;

public interface HttpConnectManagerListener {
    public void OnHttpConnectComplete(ConnectTag connectTag);
}
