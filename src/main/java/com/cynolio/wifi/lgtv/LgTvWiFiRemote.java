package com.cynolio.wifi.lgtv;

import android.content.Context;

import com.connectsdk16.device.ConnectableDevice;
import com.cynolio.wifi.TrackInfo;
import com.cynolio.wifi.WifiExtraKey;
import com.cynolio.wifi.WifiFeature;
import com.cynolio.wifi.WifiRemote;
import com.cynolio.wifi.callbacks.OnPlaylistLoadListener;
import com.cynolio.wifi.callbacks.OnPlaylistsLoadedListener;
import com.cynolio.wifi.callbacks.OnTrackInfoUpdateListener;
import com.cynolio.wifi.callbacks.OnWifiConnectCallback;
import com.cynolio.wifi.callbacks.OnWifiDiscoveryListener;

/**
 * The LG webOS remote over Connect SDK.
 */
public class LgTvWiFiRemote extends WifiRemote {
    // TODO skeleton: filled by the LG issue
    private ConnectableDevice device;

    public LgTvWiFiRemote(Context context) {
        setCtx(context);
    }

    public ConnectableDevice getDevice() {
        return device;
    }

    public void setDevice(ConnectableDevice device) {
        this.device = device;
    }

    public static boolean isDeviceCapable(ConnectableDevice device) {
        return false;
    }

    public void showMouseCursor() {
    }

    public void hideMouseCursor() {
    }

    @Override
    public void connect(OnWifiConnectCallback callback) {
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void stopDeviceConnection() {
    }

    @Override
    public void sendButtonKey(WifiFeature feature) {
    }

    @Override
    public void sendExtraKey(WifiExtraKey key) {
    }

    @Override
    public void getAllPlaylists(OnPlaylistsLoadedListener listener) {
    }

    @Override
    public void getCurrentPlaylist(OnPlaylistLoadListener listener) {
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
