package com.connectsdk16.discovery;

import android.content.Context;

import com.connectsdk16.device.ConnectableDeviceStore;

public class DiscoveryManager {
    // TODO skeleton: filled by the LG issue
    private static DiscoveryManager instance;

    public static synchronized void init(Context context) {
        instance = new DiscoveryManager();
    }

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("call DiscoveryManager.init(Context) first");
        }
        return instance;
    }

    public static synchronized void destroy() {
    }

    public void stop() {
    }

    public void addListener(DiscoveryManagerListener listener) {
    }

    public void removeListener(DiscoveryManagerListener listener) {
    }

    public ConnectableDeviceStore getConnectableDeviceStore() {
        return new ConnectableDeviceStore();
    }
}
