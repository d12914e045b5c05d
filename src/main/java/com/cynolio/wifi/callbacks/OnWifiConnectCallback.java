package com.cynolio.wifi.callbacks;

/**
 * onConnectFailed's type PIN_REQUIRED (4) means the device asks for its PIN.
 */
public interface OnWifiConnectCallback {
    int PIN_REQUIRED = 4;

    void onDeviceConnected();

    void onConnectFailed(int type);
}
