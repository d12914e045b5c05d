package com.cynolio.wifi.util;

import org.cybergarage.upnp.ControlPoint;

/**
 * The one CyberLink control point shared by every UPnP remote.
 */
public class UpnpControlPoint {

    private static ControlPoint controlPoint;

    public static synchronized ControlPoint getControlPoint() {
        if (controlPoint == null) {
            controlPoint = new ControlPoint();
        }
        return controlPoint;
    }
}
