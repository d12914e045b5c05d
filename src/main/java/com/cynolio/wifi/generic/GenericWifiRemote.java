package com.cynolio.wifi.generic;

import android.content.Context;

import com.cynolio.wifi.TrackInfo;
import com.cynolio.wifi.WifiExtraKey;
import com.cynolio.wifi.WifiFeature;
import com.cynolio.wifi.WifiRemote;
import com.cynolio.wifi.callbacks.OnPlaylistLoadListener;
import com.cynolio.wifi.callbacks.OnPlaylistsLoadedListener;
import com.cynolio.wifi.callbacks.OnTrackInfoUpdateListener;
import com.cynolio.wifi.callbacks.OnWifiConnectCallback;
import com.cynolio.wifi.callbacks.OnWifiDiscoveryListener;
import com.cynolio.wifi.util.Debug;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A remote driven by a JSON command table whose commands are sent raw over TCP.
 * The table's "permanent_connection" is false: every command opens its own connection to
 * ipAddress:port, writes the command's data and closes it. Commands are sent in order on one
 * background thread.
 */
public class GenericWifiRemote extends WifiRemote {

    /** The error code the playlist listeners get: a raw-TCP remote has no playlists. */
    private static final int NOT_SUPPORTED = -1;
    private static final int CONNECT_TIMEOUT_MS = 3000;

    /** Command name to data; the first of two commands with one name wins. */
    private final Map<String, String> commands = new HashMap<String, String>();
    /** One thread, sending in order; it ends after a second without commands. */
    private final Executor sender = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public GenericWifiRemote(String json) {
        try {
            JsonNode table = new ObjectMapper().readTree(json);
            port = table.path("port").asInt();
            for (JsonNode command : table.path("commands")) {
                String name = command.path("name").asText();
                if (!commands.containsKey(name)) {
                    commands.put(name, command.path("data").asText());
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Unreadable command table", e);
        }
    }

    public String preProcessRawCommand(String rawCommand) {
        return rawCommand.replace("<cr>", "\r");
    }

    /** Nothing stays open between commands, so the remote is connected at once. */
    @Override
    public void connect(OnWifiConnectCallback callback) {
        setState(State.CONNECTED);
        callback.onDeviceConnected();
    }

    @Override
    public void disconnect() {
        setState(State.DISCONNECTED);
    }

    @Override
    public void stopDeviceConnection() {
        disconnect();
    }

    @Override
    public void sendButtonKey(WifiFeature feature) {
        send(commands.get(feature.getCommandName()));
    }

    /** The command named by the key's label, else by its name; "<value>" becomes the key's value. */
    @Override
    public void sendExtraKey(WifiExtraKey key) {
        String data = commands.get(key.getLabel());
        if (data == null) {
            data = commands.get(key.getName());
        }
        if (data != null) {
            send(data.replace("<value>", String.valueOf(key.getValue())));
        }
    }

    /** Sends a table command's data, if the table has it, on the sending thread. */
    private void send(String data) {
        if (data == null) {
            return;
        }
        final byte[] bytes = preProcessRawCommand(data).getBytes(StandardCharsets.US_ASCII);
        final String host = ipAddress;
        final int toPort = port;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                InetSocketAddress address = new InetSocketAddress(host, toPort);
                Socket socket = new Socket();
                try {
                    socket.connect(address, CONNECT_TIMEOUT_MS);
                    socket.getOutputStream().write(bytes);
                    socket.getOutputStream().flush();
                } catch (IOException e) {
                    Debug.warning("Sending to " + address + " failed: " + e);
                } finally {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
    }

    @Override
    public void getAllPlaylists(OnPlaylistsLoadedListener listener) {
        listener.onPlaylistsLoadFailed(NOT_SUPPORTED);
    }

    @Override
    public void getCurrentPlaylist(OnPlaylistLoadListener listener) {
        listener.onPlaylistLoadFailed(NOT_SUPPORTED);
    }

    @Override
    public void playTrack(TrackInfo trackInfo) {
    }

    @Override
    public void registerTrackInfoUpdates(OnTrackInfoUpdateListener listener) {
    }

    @Override
    public TrackInfo getCurrentTrack() {
        return null;
    }

    @Override
    public void discoverDevices(Context context, OnWifiDiscoveryListener discoveryListener) {
    }

    @Override
    public void stopDeviceDiscovery() {
    }
}
