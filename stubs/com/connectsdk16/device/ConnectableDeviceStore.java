// Connect SDK replacement (stub): the devices a DiscoveryManager knows, one per IP address, in memory.
package com.connectsdk16.device;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A connected device is added here, so that discovery hands out that same device for its TV.
 */
public class ConnectableDeviceStore {
    private final Map<String, ConnectableDevice> devices = new ConcurrentHashMap<String, ConnectableDevice>();

    public void addDevice(ConnectableDevice device) {
        if (device != null && device.getIpAddress() != null) {
            devices.put(device.getIpAddress(), device);
        }
    }

    /** Forgets the device; one never added (or null) is ignored. */
    public void removeDevice(ConnectableDevice device) {
        if (device != null && device.getIpAddress() != null) {
            devices.remove(device.getIpAddress(), device);
        }
    }

    public ConnectableDevice getDevice(String ipAddress) {
        return ipAddress == null ? null : devices.get(ipAddress);
    }
}
