package com.cynolio.wifi;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The one event bus of the app.
 */
public class OttoBus {

    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static void register(Object object) {
        BUS.register(object);
    }

    public static void unregister(Object object) {
        try {
            BUS.unregister(object);
        } catch (IllegalArgumentException notRegistered) {
            // unregistering an object never registered is harmless
        }
    }

    public static void post(Object event) {
        BUS.post(event);
    }
}
