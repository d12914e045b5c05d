/*
 * Called with each new current track after registerTrackInfoUpdates.
 */
package com.cynolio.wifi.callbacks;

import com.cynolio.wifi.TrackInfo;

public interface OnTrackInfoUpdateListener {
    void onTrackInfoUpdated(TrackInfo trackInfo);
}
