/*
 * Three loop settings that Zone reads and sets through its loop-mode methods.
 */
package com.qualcomm.qce.allplay.controllersdk;

public enum LoopMode {
    NONE,
    ONE,
    ALL
}
