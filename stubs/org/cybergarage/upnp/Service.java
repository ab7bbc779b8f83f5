/*
 * Stand-in for CyberLink for Java's Service (the library is not served): a service of a device,
 * with the URL its actions are posted to.
 */
package org.cybergarage.upnp;

public class Service {
    private final String mServiceType;
    private final String mControlURL;

    Service(String serviceType, String controlURL) {
        mServiceType = serviceType;
        mControlURL = controlURL;
    }

    public String getServiceType() {
        return mServiceType;
    }

    public Action getAction(String name) {
        return new Action(this, name);
    }

    String getControlURL() {
        return mControlURL;
    }
}
