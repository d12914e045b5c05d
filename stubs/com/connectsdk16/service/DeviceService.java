// Connect SDK replacement (stub): the service a device is reached by (here only a webOS TV's).
package com.connectsdk16.service;

public class DeviceService {
    public enum PairingType {
        NONE, FIRST_SCREEN, PIN_CODE
    }
}
