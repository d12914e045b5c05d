/*
 * Called once for each device that discoverDevices finds, with the port given as text and the
 * remote type.
 */
package com.cynolio.wifi.callbacks;

import com.cynolio.wifi.RemoteType;

public interface OnWifiDiscoveryListener {
    void onWifiRemoteDiscovered(String ip, String port, String macAddress, String name, RemoteType type,
                                String extraData);
}
