package com.cynolio.wifi.apple.itunes.network.http.daap;

/**
 * A host's library, reached through a session.
 */
public class Library {
    // TODO skeleton: filled by the iTunes issue
    public Library(Session session) {
    }
}
