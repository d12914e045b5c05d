package com.connectsdk16.device;

public class ConnectableDeviceStore {
    // TODO skeleton: filled by the LG issue
    public void removeDevice(ConnectableDevice device) {
    }
}
