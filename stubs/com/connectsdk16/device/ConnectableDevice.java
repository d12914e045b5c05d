package com.connectsdk16.device;

public class ConnectableDevice {
    // TODO skeleton: filled by the LG issue
    public String getIpAddress() {
        return null;
    }

    public boolean isConnected() {
        return false;
    }

    public void addListener(ConnectableDeviceListener listener) {
    }

    public void removeListener(ConnectableDeviceListener listener) {
    }
}
