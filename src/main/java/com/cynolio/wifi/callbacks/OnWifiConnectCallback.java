package com.cynolio.wifi.callbacks;

/**
 * onConnectFailed's type 4 means the device asks for its PIN.
 */
public interface OnWifiConnectCallback {
    void onDeviceConnected();

    void onConnectFailed(int type);
}
