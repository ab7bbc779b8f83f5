package com.qualcomm.qce.allplay.controllersdk;

/** Receives the result of a non-blocking request. */
public interface IControllerCallback {
    void call(Error error);
}
