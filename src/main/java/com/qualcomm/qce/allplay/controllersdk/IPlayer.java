/*
 * Declares one query on a player, its display name as a string.
 */
package com.qualcomm.qce.allplay.controllersdk;

public interface IPlayer {
    String getDisplayName();
}
