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

/**
 * A remote driven by a JSON command table whose commands are sent raw over TCP.
 */
public class GenericWifiRemote extends WifiRemote {
    // TODO skeleton: filled by the Sharp issue
    public GenericWifiRemote(String json) {
    }

    public String preProcessRawCommand(String rawCommand) {
        return rawCommand.replace("<cr>", "\r");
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
