package com.cynolio.wifi;

import java.util.List;

/**
 * A list of tracks: a TV's channel list or its applications.
 */
public class WifiFolder {

    private final List<TrackInfo> tracks;

    public WifiFolder(List<TrackInfo> tracks) {
        this.tracks = tracks;
    }

    public List<TrackInfo> getTracks() {
        return tracks;
    }
}
