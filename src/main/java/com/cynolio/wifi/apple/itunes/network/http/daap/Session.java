package com.cynolio.wifi.apple.itunes.network.http.daap;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A logged-in DAAP session on a host: the constructor logs in to the host's DAAP server with the
 * pairing guid and keeps the session id from the server's answer.
 */
public class Session {

    public static final int DAAP_PORT = 3689;
    private static final int TIMEOUT = 10000;

    private final int sessionId;

    public Session(String host, String pairingGuid) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + host + ":" + DAAP_PORT
                + "/login?pairing-guid=0x" + pairingGuid).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Login refused by " + host + ": " + connection.getResponseCode());
            }
            sessionId = readSessionId(new DataInputStream(connection.getInputStream()));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The answer is tagged binary, each item a 4-byte tag, a 4-byte length and its value: one
     * 'mlog' container whose 'mlid' item holds the session id.
     */
    private static int readSessionId(DataInputStream in) throws IOException {
        if (!"mlog".equals(readTag(in))) {
            throw new IOException("Not a DAAP login answer");
        }
        int remaining = in.readInt();
        while (remaining >= 8) {
            String tag = readTag(in);
            int length = in.readInt();
            if ("mlid".equals(tag) && length == 4) {
                return in.readInt();
            }
            in.readFully(new byte[length]);
            remaining -= 8 + length;
        }
        throw new IOException("No session id in the DAAP login answer");
    }

    private static String readTag(DataInputStream in) throws IOException {
        byte[] tag = new byte[4];
        in.readFully(tag);
        return new String(tag, "US-ASCII");
    }

    public int getSessionId() {
        return sessionId;
    }
}
