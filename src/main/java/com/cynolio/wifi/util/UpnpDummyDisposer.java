package com.cynolio.wifi.util;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.device.Disposer;

/**
 * A device disposer that disposes nothing, so found devices stay in the control point's list.
 */
public class UpnpDummyDisposer extends Disposer {

    public UpnpDummyDisposer(ControlPoint controlPoint) {
        super(controlPoint);
    }

    @Override
    public void run() {
    }
}
