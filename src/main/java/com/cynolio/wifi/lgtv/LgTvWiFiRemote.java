/*
 * Drives an LG webOS TV through Connect SDK. connect builds a new ConnectableDevice or restores a
 * saved one, attaches a single shared listener and starts the connection; that listener turns
 * ready, pairing and failure events into state changes and OnWifiConnectCallback calls. Keys, app
 * launches and channel changes all go through request, which sends an ssap URI with an optional
 * payload, ignores the answer, and sends nothing while device is null. The app list and the
 * channel list come back as JSON and are mapped to TrackInfo items. Discovery runs through the
 * DiscoveryManager singleton, with at most one listener from this remote attached at a time.
 */
package com.cynolio.wifi.lgtv;

import android.content.Context;

import com.connectsdk16.device.ConnectableDevice;
import com.connectsdk16.device.ConnectableDeviceListener;
import com.connectsdk16.discovery.DiscoveryManager;
import com.connectsdk16.discovery.DiscoveryManagerListener;
import com.connectsdk16.service.DeviceService;
import com.connectsdk16.service.capability.listeners.ResponseListener;
import com.connectsdk16.service.command.ServiceCommandError;
import com.cynolio.wifi.RemoteType;
import com.cynolio.wifi.TrackInfo;
import com.cynolio.wifi.WifiExtraKey;
import com.cynolio.wifi.WifiFeature;
import com.cynolio.wifi.WifiFolder;
import com.cynolio.wifi.WifiRemote;
import com.cynolio.wifi.callbacks.OnPlaylistLoadListener;
import com.cynolio.wifi.callbacks.OnPlaylistsLoadedListener;
import com.cynolio.wifi.callbacks.OnTrackInfoUpdateListener;
import com.cynolio.wifi.callbacks.OnWifiConnectCallback;
import com.cynolio.wifi.callbacks.OnWifiDiscoveryListener;
import com.cynolio.wifi.network.MacAddress;
import com.cynolio.wifi.util.Debug;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The LG webOS remote over Connect SDK. extraData holds the ConnectableDevice's toString(), so a
 * reconnect reuses the key the TV gave at pairing. Callbacks come on the main looper.
 */
public class LgTvWiFiRemote extends WifiRemote {

    /**
     * The failure type passed to onConnectFailed for every failure other than a pending or refused
     * PIN.
     */
    private static final int CONNECT_FAILED = 1;

    private ConnectableDevice device;
    /**
     * The callback from the latest connect call; the device listener reports to it, so each
     * connect call changes where the results go.
     */
    private OnWifiConnectCallback connectCallback;
    /**
     * Kept so that a second discoverDevices call, or stopDeviceDiscovery, removes this same
     * instance from the manager.
     */
    private DiscoveryManagerListener discoveryListener;
    /**
     * The last channel received from the subscription in registerTrackInfoUpdates; it stays null
     * until the first answer arrives.
     */
    private TrackInfo currentTrack;

    /**
     * A single instance added to each device and removed in closeDevice, so events from an old
     * device stop reaching this remote.
     */
    private final ConnectableDeviceListener deviceListener = new ConnectableDeviceListener() {
        @Override
        public void onDeviceReady(ConnectableDevice readyDevice) {
            // Saved before the state change, so extraData holds the device as it was when paired;
            // a later connect restores it with fromString.
            setExtraData(readyDevice.toString());
            setState(State.CONNECTED);
            if (connectCallback != null) {
                connectCallback.onDeviceConnected();
            }
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice disconnected) {
            setState(State.DISCONNECTED);
        }

        @Override
        public void onPairingRequired(ConnectableDevice pairing, DeviceService service,
                                      DeviceService.PairingType pairingType) {
            // PAIRING tells the next connect call to send getPassword() as the PIN instead of
            // building the device again.
            setState(State.PAIRING);
            if (connectCallback != null) {
                connectCallback.onConnectFailed(OnWifiConnectCallback.PIN_REQUIRED);
            }
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice updated, List<String> added, List<String> removed) {
        }

        @Override
        public void onConnectionFailed(ConnectableDevice failed, ServiceCommandError error) {
            Debug.warning("LG TV connection failed: " + error.getCode() + " " + error.getMessage());
            // a PIN the TV refused (it answered, code > 0) leaves it waiting for the right one
            boolean pinRefused = getState() == State.PAIRING && error.getCode() > 0;
            // Example: in PAIRING with an error code of 401, the state stays PAIRING and the
            // callback gets PIN_REQUIRED (4); with code 0, or in CONNECTING, the state drops to
            // DISCONNECTED and the callback gets CONNECT_FAILED (1).
            if (!pinRefused) {
                setState(State.DISCONNECTED);
            }
            if (connectCallback != null) {
                connectCallback.onConnectFailed(pinRefused ? OnWifiConnectCallback.PIN_REQUIRED : CONNECT_FAILED);
            }
        }
    };

    public LgTvWiFiRemote(Context context) {
        setCtx(context);
    }

    public ConnectableDevice getDevice() {
        return device;
    }

    public void setDevice(ConnectableDevice device) {
        this.device = device;
    }

    /**
     * Requires all four capabilities; a null device gives false.
     */
    public static boolean isDeviceCapable(ConnectableDevice device) {
        return device != null && device.hasCapabilities("KeyControl", "VolumeControl", "TVControl", "Launcher");
    }

    @Override
    public boolean isConnected() {
        // Needs both the CONNECTED state and a device that reports itself connected; a null device
        // gives false even in CONNECTED.
        return super.isConnected() && device != null && device.isConnected();
    }

    public void showMouseCursor() {
        // Sends visible set to true to the pointer service; like every request, nothing is sent
        // while there is no device.
        request("ssap://com.webos.service.networkinput/pointer", Collections.singletonMap("visible", true));
    }

    public void hideMouseCursor() {
        request("ssap://com.webos.service.networkinput/pointer", Collections.singletonMap("visible", false));
    }

    /** Connects to the TV; called again while the TV waits for its PIN, sends getPassword() as the PIN. */
    @Override
    public void connect(OnWifiConnectCallback callback) {
        // Stored first, so events from the device, including those on the pairing path below,
        // reach this call's callback.
        connectCallback = callback;
        // Second call of the PIN flow: the waiting device is kept and only the PIN is sent to it.
        if (device != null && getState() == State.PAIRING) {
            device.sendPairingKey(getPassword());
            return;
        }
        // Detaches and disconnects any earlier device, so its listener no longer changes this
        // remote's state.
        closeDevice();
        device = null;
        // A device saved in extraData carries the earlier pairing; ipAddress, when set, replaces
        // the address the device was saved with.
        if (extraData != null && extraData.length() > 0) {
            try {
                device = ConnectableDevice.fromString(extraData);
                if (ipAddress != null) {
                    device.setIpAddress(ipAddress);
                }
            } catch (IOException e) {
                // A saved device that cannot be read is logged, and a new one is built below
                // instead.
                Debug.warning("no saved LG TV in " + extraData);
            }
        }
        if (device == null) {
            // Built from the address, port and name when no saved device could be used.
            device = new ConnectableDevice(ipAddress, port, name);
        }
        device.addListener(deviceListener);
        try {
            // Adds the device to the discovery store; the IllegalStateException caught below is
            // treated as discovery not being in use and is skipped.
            DiscoveryManager.getInstance().getConnectableDeviceStore().addDevice(device);
        } catch (IllegalStateException noManager) {
            // discovery not in use
        }
        // Set before device.connect(), so an event that arrives during the connect is not
        // overwritten by CONNECTING.
        setState(State.CONNECTING);
        device.connect();
    }

    @Override
    public void disconnect() {
        // The listener is removed before the disconnect, so this remote's own disconnect does not
        // reach onDeviceDisconnected.
        closeDevice();
        setState(State.DISCONNECTED);
    }

    @Override
    public void stopDeviceConnection() {
        disconnect();
    }

    /**
     * Removes the listener before disconnecting; the device field itself is left for the caller to
     * clear or keep.
     */
    private void closeDevice() {
        if (device != null) {
            device.removeListener(deviceListener);
            device.disconnect();
        }
    }

    @Override
    public void sendButtonKey(WifiFeature feature) {
        // Navigation keys go by name to the network-input button service; media, volume, channel
        // and power keys use their own ssap URIs with no payload.
        switch (feature) {
            case KEY_ARROW_UP:
                button("UP");
                break;
            case KEY_ARROW_DOWN:
                button("DOWN");
                break;
            case KEY_ARROW_LEFT:
                button("LEFT");
                break;
            case KEY_ARROW_RIGHT:
                button("RIGHT");
                break;
            case KEY_SELECT:
                button("ENTER");
                break;
            case KEY_BACK:
                button("BACK");
                break;
            case KEY_MENU:
                button("MENU");
                break;
            case KEY_HOME:
                button("HOME");
                break;
            case KEY_EXIT:
                button("EXIT");
                break;
            case KEY_FAST_BACKWARD:
                request("ssap://media.controls/rewind", null);
                break;
            case KEY_PLAY:
                request("ssap://media.controls/play", null);
                break;
            case KEY_PAUSE:
                request("ssap://media.controls/pause", null);
                break;
            case KEY_STOP:
                request("ssap://media.controls/stop", null);
                break;
            case KEY_FAST_FORWARD:
                request("ssap://media.controls/fastForward", null);
                break;
            case KEY_VOLUME_UP:
                request("ssap://audio/volumeUp", null);
                break;
            case KEY_VOLUME_DOWN:
                request("ssap://audio/volumeDown", null);
                break;
            case KEY_CHANNEL_UP:
                request("ssap://tv/channelUp", null);
                break;
            case KEY_CHANNEL_DOWN:
                request("ssap://tv/channelDown", null);
                break;
            case KEY_POWEROFF:
                request("ssap://system/turnOff", null);
                break;
        }
    }

    @Override
    public void sendExtraKey(WifiExtraKey key) {
        String keyName = key.getName();
        // Example: digit_7 sends button 7; button_red sends RED and button_dash sends DASH, by
        // uppercasing the text after the prefix.
        if (keyName.startsWith("digit_")) {
            button(keyName.substring("digit_".length()));
        } else if ("button_red".equals(keyName) || "button_green".equals(keyName)
                || "button_yellow".equals(keyName) || "button_blue".equals(keyName)
                || "button_dash".equals(keyName)) {
            button(keyName.substring("button_".length()).toUpperCase());
        } else if ("button_3d".equals(keyName)) {
            button("3D_MODE");
        } else if ("button_rec".equals(keyName)) {
            button("RECORD");
        } else if ("button_hulu".equals(keyName)) {
            // Hulu, YouTube and Netflix launch their app ids instead of sending a button.
            launch("hulu");
        } else if ("button_youtube".equals(keyName)) {
            launch("youtube.leanback.v4");
        } else if ("button_netflix".equals(keyName)) {
            launch("netflix");
        } else if ("force_mute".equals(keyName) || "force_unmute".equals(keyName)) {
            // Both keys go to setMute; mute is true only for force_mute.
            request("ssap://audio/setMute", Collections.singletonMap("mute", "force_mute".equals(keyName)));
        } else {
            // Unknown names are logged and dropped, and no callback reports them.
            Debug.warning("LG TV has no key " + keyName);
        }
    }

    @Override
    public void getAllPlaylists(final OnPlaylistsLoadedListener listener) {
        // Without a device, the listener fails at once with code 0.
        if (device == null) {
            listener.onPlaylistsLoadFailed(0);
            return;
        }
        device.sendRequest("ssap://com.webos.applicationManager/listApps", null, new ResponseListener<JsonNode>() {
            @Override
            public void onSuccess(JsonNode answer) {
                List<TrackInfo> tracks = new ArrayList<TrackInfo>();
                // Each entry of apps becomes an APPLICATION track with its id and title; a missing
                // icon leaves imageSource null, because asText(null) returns its default for a
                // missing node.
                for (JsonNode app : answer.path("apps")) {
                    TrackInfo track = new TrackInfo(app.path("id").asText(), app.path("title").asText(),
                            TrackInfo.Type.APPLICATION);
                    track.setImageSource(app.path("icon").asText(null));
                    tracks.add(track);
                }
                // All apps go into one folder, so a missing apps array gives a list holding one
                // empty folder.
                List<WifiFolder> folders = new ArrayList<WifiFolder>();
                folders.add(new WifiFolder(tracks));
                listener.onPlaylistsLoaded(folders);
            }

            @Override
            public void onError(ServiceCommandError error) {
                // Passes the SDK's error code through as the failure code.
                listener.onPlaylistsLoadFailed(error.getCode());
            }
        });
    }

    @Override
    public void getCurrentPlaylist(final OnPlaylistLoadListener listener) {
        if (device == null) {
            listener.onPlaylistLoadFailed(0);
            return;
        }
        device.sendRequest("ssap://tv/getChannelList", null, new ResponseListener<JsonNode>() {
            @Override
            public void onSuccess(JsonNode answer) {
                List<TrackInfo> tracks = new ArrayList<TrackInfo>();
                // Each channelList entry becomes a CHANNEL track through channel(); a missing list
                // gives an empty folder.
                for (JsonNode channel : answer.path("channelList")) {
                    tracks.add(channel(channel));
                }
                listener.onPlaylistLoaded(new WifiFolder(tracks));
            }

            @Override
            public void onError(ServiceCommandError error) {
                listener.onPlaylistLoadFailed(error.getCode());
            }
        });
    }

    @Override
    public void playTrack(TrackInfo trackInfo) {
        // Applications launch by id; any other type, a null type included, opens the id as a
        // channel.
        if (trackInfo.getType() == TrackInfo.Type.APPLICATION) {
            launch(trackInfo.getId());
        } else {
            request("ssap://tv/openChannel", Collections.singletonMap("channelId", trackInfo.getId()));
        }
    }

    @Override
    public void registerTrackInfoUpdates(final OnTrackInfoUpdateListener listener) {
        // Without a device, nothing subscribes and the listener is never called.
        if (device == null) {
            return;
        }
        // A subscription, so onSuccess can run once for each channel change; each answer replaces
        // currentTrack before the listener sees it.
        device.subscribe("ssap://tv/getCurrentChannel", null, new ResponseListener<JsonNode>() {
            @Override
            public void onSuccess(JsonNode answer) {
                currentTrack = channel(answer);
                listener.onTrackInfoUpdated(currentTrack);
            }

            @Override
            public void onError(ServiceCommandError error) {
                Debug.warning("no current channel: " + error.getMessage());
            }
        });
    }

    @Override
    public TrackInfo getCurrentTrack() {
        return currentTrack;
    }

    /** Reports each LG webOS TV found, on the main looper, until stopDeviceDiscovery(). */
    @Override
    public void discoverDevices(Context context, final OnWifiDiscoveryListener listener) {
        // init runs before getInstance so the singleton exists; a listener left from an earlier
        // call is removed, so only the newest one reports.
        DiscoveryManager.init(context);
        DiscoveryManager manager = DiscoveryManager.getInstance();
        if (discoveryListener != null) {
            manager.removeListener(discoveryListener);
        }
        discoveryListener = new DiscoveryManagerListener() {
            @Override
            public void onDeviceAdded(DiscoveryManager discoveryManager, ConnectableDevice found) {
                // Reports the device's toString() as extraData, the same form that connect later
                // restores with fromString; the MAC address is looked up from the IP address.
                listener.onWifiRemoteDiscovered(found.getIpAddress(), String.valueOf(found.getPort()),
                        MacAddress.getHardwareAddress(found.getIpAddress()), found.getFriendlyName(),
                        RemoteType.LG_TV, found.toString());
            }

            @Override
            public void onDeviceUpdated(DiscoveryManager discoveryManager, ConnectableDevice updated) {
            }

            @Override
            public void onDeviceRemoved(DiscoveryManager discoveryManager, ConnectableDevice removed) {
            }

            @Override
            public void onDiscoveryFailed(DiscoveryManager discoveryManager, ServiceCommandError error) {
                Debug.warning("LG TV discovery failed: " + error.getMessage());
            }
        };
        manager.addListener(discoveryListener);
        manager.start();
    }

    @Override
    public void stopDeviceDiscovery() {
        // When getInstance throws IllegalStateException because discovery never started, the stop
        // is skipped, but the listener field is still cleared.
        try {
            DiscoveryManager manager = DiscoveryManager.getInstance();
            manager.removeListener(discoveryListener);
            manager.stop();
        } catch (IllegalStateException notStarted) {
            // nothing was searching
        }
        discoveryListener = null;
    }

    private static TrackInfo channel(JsonNode channel) {
        // Maps a channel's JSON to a CHANNEL track: id and name, the number as trackPath, an empty
        // artist, and the logo, or null, as the image.
        TrackInfo track = new TrackInfo(channel.path("channelId").asText(), channel.path("channelName").asText(),
                TrackInfo.Type.CHANNEL);
        track.setTrackPath(channel.path("channelNumber").asText());
        track.setArtist("");
        track.setImageSource(channel.path("channelLogo").asText(null));
        return track;
    }

    private void button(String buttonName) {
        request("ssap://com.webos.service.networkinput/button", Collections.singletonMap("name", buttonName));
    }

    private void launch(String appId) {
        request("ssap://system.launcher/launch", Collections.singletonMap("id", appId));
    }

    /**
     * The null listener drops both the TV's answer and any error, so a failed command is not
     * reported.
     */
    private void request(String uri, Object payload) {
        if (device != null) {
            device.sendRequest(uri, payload, null);
        }
    }
}
