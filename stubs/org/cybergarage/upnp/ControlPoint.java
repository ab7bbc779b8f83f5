/*
 * Stand-in for CyberLink for Java's UPnP ControlPoint (the library is not served).
 */
package org.cybergarage.upnp;

public class ControlPoint {
}
