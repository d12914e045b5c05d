/*
 * Holds a device's address, credentials, saved data and connection state, and declares the
 * operations each subclass implements: connecting, sending keys, loading playlists, track updates
 * and discovery. The state is read and written under the object's lock, and isConnected is derived
 * from it, so subclasses can report progress with setState from any thread. Subclasses read the
 * protected fields directly, for example extraData and ipAddress when they build a device.
 */
package com.cynolio.wifi;

import android.content.Context;

import com.cynolio.wifi.callbacks.OnPlaylistLoadListener;
import com.cynolio.wifi.callbacks.OnPlaylistsLoadedListener;
import com.cynolio.wifi.callbacks.OnTrackInfoUpdateListener;
import com.cynolio.wifi.callbacks.OnWifiConnectCallback;
import com.cynolio.wifi.callbacks.OnWifiDiscoveryListener;

/**
 * Base of every Wi-Fi remote: the device's details, its connection state and the commands a
 * remote screen sends to it.
 */
public abstract class WifiRemote {

    /**
     * In LgTvWiFiRemote the state runs from DISCONNECTED to CONNECTING, then to PAIRING when the
     * TV asks for a PIN, then to CONNECTED.
     */
    public enum State {
        DISCONNECTED, CONNECTING, PAIRING, CONNECTED
    }

    protected String id;
    protected String name;
    protected String ipAddress;
    /**
     * Starts empty, and setMacAddress turns null into empty, so values set through the setter are
     * never null.
     */
    protected String macAddress = "";
    protected int port;
    protected String password;
    /**
     * Free-form data per remote type; LgTvWiFiRemote keeps a serialized device here so a reconnect
     * can reuse its pairing.
     */
    protected String extraData;
    protected String remoteTypeNiceFormat;
    protected Context ctx;
    protected State state = State.DISCONNECTED;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress == null ? "" : macAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getRemoteTypeNiceFormat() {
        return remoteTypeNiceFormat;
    }

    public void setRemoteTypeNiceFormat(String remoteTypeNiceFormat) {
        this.remoteTypeNiceFormat = remoteTypeNiceFormat;
    }

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Synchronized together with setState, so a state written on a callback thread is seen by the
     * thread that reads it.
     */
    public synchronized State getState() {
        return state;
    }

    public synchronized void setState(State state) {
        this.state = state;
    }

    /**
     * True only in CONNECTED, so CONNECTING and PAIRING count as not connected; subclasses may add
     * further conditions.
     */
    public boolean isConnected() {
        return getState() == State.CONNECTED;
    }

    public abstract void connect(OnWifiConnectCallback callback);

    public abstract void disconnect();

    public abstract void stopDeviceConnection();

    public abstract void sendButtonKey(WifiFeature feature);

    public abstract void sendExtraKey(WifiExtraKey key);

    public abstract void getAllPlaylists(OnPlaylistsLoadedListener listener);

    public abstract void getCurrentPlaylist(OnPlaylistLoadListener listener);

    public abstract void playTrack(TrackInfo trackInfo);

    public abstract void registerTrackInfoUpdates(OnTrackInfoUpdateListener listener);

    public abstract TrackInfo getCurrentTrack();

    public abstract void discoverDevices(Context context, OnWifiDiscoveryListener discoveryListener);

    public abstract void stopDeviceDiscovery();
}
