package com.cynolio.wifi.apple.itunes.network.http.daap;

/**
 * A logged-in DAAP session on a host.
 */
public class Session {
    // TODO skeleton: filled by the iTunes issue
    public Session(String host, String pairingGuid) throws Exception {
    }
}
