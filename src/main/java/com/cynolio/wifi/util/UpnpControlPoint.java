package com.cynolio.wifi.util;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.ControlPoint;

/**
 * The one CyberLink control point shared by every UPnP remote. The system property
 * "cynolio.upnp.interface", when set, is the only address CyberLink binds (runs and tests on
 * this machine set it to 127.0.0.1).
 */
public class UpnpControlPoint {

    public static final String INTERFACE_PROPERTY = "cynolio.upnp.interface";

    private static ControlPoint controlPoint;

    public static synchronized ControlPoint getControlPoint() {
        if (controlPoint == null) {
            String address = System.getProperty(INTERFACE_PROPERTY);
            if (address != null && address.length() > 0) {
                HostInterface.setInterface(address);
            }
            controlPoint = new ControlPoint();
        }
        return controlPoint;
    }
}
