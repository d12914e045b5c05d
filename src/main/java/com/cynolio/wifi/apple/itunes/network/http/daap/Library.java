package com.cynolio.wifi.apple.itunes.network.http.daap;

/**
 * A host's library, reached through a session.
 */
public class Library {

    private final Session session;

    public Library(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }
}
