/*
 * Receives the result of getCurrentPlaylist: one folder, or a failure code.
 */
package com.cynolio.wifi.callbacks;

import com.cynolio.wifi.WifiFolder;

public interface OnPlaylistLoadListener {
    void onPlaylistLoaded(WifiFolder folder);

    void onPlaylistLoadFailed(int errorCode);
}
