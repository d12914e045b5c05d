/*
 * Receives the result of getAllPlaylists: a list of folders, or a failure code.
 */
package com.cynolio.wifi.callbacks;

import com.cynolio.wifi.WifiFolder;

import java.util.List;

public interface OnPlaylistsLoadedListener {
    void onPlaylistsLoaded(List<WifiFolder> playlists);

    void onPlaylistsLoadFailed(int errorCode);
}
