/*
 * The fixed set of buttons that every remote must handle. GenericWifiRemote looks up each command
 * name as a key in its JSON table, so changing a name breaks the match with the table's entries.
 * LgTvWiFiRemote switches on the constant itself and does not use the name.
 */
package com.cynolio.wifi;

/**
 * The buttons every remote offers. Each carries the name under which a command table lists it.
 */
public enum WifiFeature {
    KEY_ARROW_UP("ARROW UP"),
    KEY_ARROW_DOWN("ARROW DOWN"),
    KEY_ARROW_LEFT("ARROW LEFT"),
    KEY_ARROW_RIGHT("ARROW RIGHT"),
    KEY_SELECT("OK"),
    KEY_BACK("RETURN"),
    KEY_MENU("MENU"),
    KEY_HOME("SMART CENTRAL"),
    KEY_EXIT("EXIT"),
    KEY_FAST_BACKWARD("REWIND"),
    KEY_PLAY("PLAY"),
    KEY_PAUSE("PAUSE"),
    KEY_STOP("STOP"),
    KEY_FAST_FORWARD("FAST FWD"),
    KEY_VOLUME_UP("VOLUME UP"),
    KEY_VOLUME_DOWN("VOLUME DOWN"),
    KEY_CHANNEL_UP("CHANNEL UP"),
    KEY_CHANNEL_DOWN("CHANNEL DOWN"),
    KEY_POWEROFF("POWER OFF");

    private final String commandName;

    WifiFeature(String commandName) {
        this.commandName = commandName;
    }

    public String getCommandName() {
        return commandName;
    }
}
