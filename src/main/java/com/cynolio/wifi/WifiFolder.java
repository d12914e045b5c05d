package com.cynolio.wifi;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of tracks: a TV's channel list or its applications.
 */
public class WifiFolder {

    private String name;
    private List<TrackInfo> tracks = new ArrayList<TrackInfo>();

    public WifiFolder(String name, List<TrackInfo> tracks) {
        this.name = name;
        this.tracks = tracks;
    }

    public String getName() {
        return name;
    }

    public List<TrackInfo> getTracks() {
        return tracks;
    }
}
