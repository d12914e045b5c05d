// Connect SDK replacement (stub): what a DiscoveryManager reports about the TVs it finds.
package com.connectsdk16.discovery;

import com.connectsdk16.device.ConnectableDevice;
import com.connectsdk16.service.command.ServiceCommandError;

public interface DiscoveryManagerListener {
    void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device);

    void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device);

    void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device);

    void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error);
}
