/*
 * Shows the channels of the remote's current playlist as a fast-scrolling, searchable list,
 * letting the user play one or star it. onStart asks the remote for the playlist and, while no
 * favourites map exists, reads the saved favourite ids through the remote service. Each of the two
 * results applies the favourites to the channels present when it runs, so the marks hold whichever
 * finishes first. onStop and onRemoteSwitch empty the list and show the loader again. onTabStop
 * saves the favourites through the activity, and search filters mChannels by name.
 */
package wifi.control.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.cynolio.wifi.TrackInfo;
import com.cynolio.wifi.WifiFolder;
import com.cynolio.wifi.WifiRemote;
import com.cynolio.wifi.callbacks.OnPlaylistLoadListener;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wifi.control.R;
import wifi.control.activity.BaseActivity;
import wifi.control.activity.RemoteActivity;
import wifi.control.events.RemoteCommandExecutor;
import wifi.control.model.Constants;
import wifi.control.service.RemoteService;
import wifi.control.service.RemoteServiceCommandExecutor;
import wifi.control.ui.lists.FullDividerItemDecoration;
import wifi.control.ui.lists.TrackInfosAdapter;
import wifi.control.ui.lists.VerticalSpaceItemDecoration;

public class ChannelsFragment extends MainRemoteFragment.RemoteTabFragment implements TrackInfosAdapter.TrackSelectListener, OnPlaylistLoadListener {

    /**
     * Full unfiltered channel list; searches filter from here and reloads append to it.
     */
    private List<TrackInfo> mChannels = new ArrayList<TrackInfo>();

    private FastScrollRecyclerView mRecyclerView;
    private TrackInfosAdapter mAdapter;

    /**
     * Key under which the favourites map is read in onStart and written in onTabStop.
     */
    private static final String PERSISTENT_FAV_CHANNELS = "FavoriteChannels";
    private ImageView mLoadingImg;
    private Animation mLoadingAnim;

    /**
     * Set of favourite channel ids, each mapped to true. Null until read from disk or until the
     * first star.
     */
    private Map<String, Boolean> mFavouriteChannels = null;

    @Override
    public View onTabSetup(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_channels, container, false);
        mLoadingImg = contentView.findViewById(R.id.loading_channels);
        mLoadingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_rotate);
        showLoading();

        mRecyclerView = contentView.findViewById(R.id.channels_recycler_view);
        // Plain vertical list, not reversed.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        FullDividerItemDecoration fullDividerItemDecoration = new FullDividerItemDecoration(getActivity(), R.drawable.separator_line);
        mRecyclerView.addItemDecoration(fullDividerItemDecoration);
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(Constants.VERTICAL_ITEM_SPACE));

        mAdapter = new TrackInfosAdapter(this, TrackInfo.Type.CHANNEL,
                TrackInfosAdapter.FAVORITES_ALPHABETICAL_COMPARATOR);
        mRecyclerView.setAdapter(mAdapter);
        // The cast requires the hosting activity to be a RemoteActivity.
        mAdapter.setTrackLongClickListener((RemoteActivity) getActivity());

        return contentView;
    }


    @Override
    public void onTrackSelected(final TrackInfo track) {
        offer(new RemoteCommandExecutor() {
            @Override
            public void onCommand(WifiRemote remote) {
                remote.playTrack(track);
            }
        });

    }

    @Override
    public void onFavouriteClick(TrackInfo track) {
        // Flips the flag on the track and mirrors it in the map. The map is created on demand, so
        // stars work before the stored set arrives.
        track.setFavourite(!track.isFavourite());
        if (mFavouriteChannels == null) {
            mFavouriteChannels = new HashMap<String, Boolean>();
        }
        if (track.isFavourite()) {
            mFavouriteChannels.put(track.getId(), true);
        } else {
            mFavouriteChannels.remove(track.getId());
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The playlist is requested before the favourites are read, so the read below re-marks
        // whatever is already in mChannels.
        offer(new RemoteCommandExecutor() {
            @Override
            public void onCommand(WifiRemote remote) {
                remote.getCurrentPlaylist(ChannelsFragment.this);
            }
        });
        // Skipped once a map exists, so stars kept in memory across stop and start are not
        // replaced by the stored copy.
        if (mFavouriteChannels == null && getActivity() != null) {
            RemoteActivity activity = (RemoteActivity) getActivity();
            activity.executeServiceCommand(new RemoteServiceCommandExecutor() {
                @Override
                public void onCommand(RemoteService remoteService) {
                    Object object = remoteService.readObjectFromDisk(PERSISTENT_FAV_CHANNELS);
                    // Anything other than a Map, including nothing stored, leaves
                    // mFavouriteChannels as it is.
                    if (object != null && object instanceof Map) {
                        @SuppressWarnings("unchecked")
                        Map<String, Boolean> favouriteChannels = (Map<String, Boolean>) object;
                        // Stars set before the read finished are kept.
                        if (mFavouriteChannels != null) {
                            // Both maps hold only true, so putAll yields the union of stored and
                            // in-memory ids.
                            favouriteChannels.putAll(mFavouriteChannels);
                        }
                        mFavouriteChannels = favouriteChannels;
                        // Re-marks channels loaded before this read finished, then
                        // notifyDataSetChanged redraws them.
                        for (TrackInfo track : mChannels) {
                            track.setFavourite(mFavouriteChannels.containsKey(track.getId()));
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    protected void onTabStop(BaseActivity activity) {
        // Saves through the activity's persistent store under the key onStart reads back via the
        // remote service.
        if (mFavouriteChannels != null) {
            activity.savePersistentObject(PERSISTENT_FAV_CHANNELS, mFavouriteChannels);
        }
    }

    private void hideLoading() {
        mLoadingImg.clearAnimation();
        mLoadingImg.setVisibility(View.INVISIBLE);
    }

    private void showLoading() {
        mLoadingImg.setVisibility(View.VISIBLE);
        mLoadingImg.startAnimation(mLoadingAnim);
    }

    @Override
    public void onRemoteSwitch() {
        if(isDetached())
            return;
        if (mChannels != null && mAdapter != null) {
            // onPlaylistLoaded appends, so the old remote's channels are cleared before asking
            // again.
            mChannels.clear();
            mAdapter.setTracks(mChannels);
        }
        showLoading();
        offer(new RemoteCommandExecutor() {
            @Override
            public void onCommand(WifiRemote remote) {
                remote.getCurrentPlaylist(ChannelsFragment.this);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing here keeps the appending onPlaylistLoaded from duplicating channels after the
        // next onStart.
        showLoading();
        mChannels.clear();
        mAdapter.setTracks(mChannels);
    }


    @Override
    public void onPlaylistLoaded(WifiFolder playlist) {
        hideLoading();
        List<TrackInfo> channels = playlist.getTracks();
        // With no map yet, the flags are left for the stored-map read in onStart to set.
        if (mFavouriteChannels != null) {
            for (TrackInfo track : channels) {
                track.setFavourite(mFavouriteChannels.containsKey(track.getId()));
            }
        }
        mChannels.addAll(channels);
        // Hands the full accumulated list to the adapter.
        mAdapter.add(mChannels);
    }

    @Override
    public void onPlaylistLoadFailed(int code) {
        hideLoading();
    }

    /* ************************************************** Search Implementation ********************************************** */

    @Override
    public boolean handlesAction(int actionId) {
        return actionId == R.id.action_search;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // False leaves submit to the search view's own handling; results already update on every
        // text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Always filters the full mChannels, so shortening the query brings hidden channels back.
        final List<TrackInfo> filteredModelList = filter(mChannels, newText);
        mAdapter.replaceAll(filteredModelList);
        mRecyclerView.scrollToPosition(0);
        return true;
    }

    /**
     * Case-insensitive substring match on the channel name: query "news" keeps "World News 24" and
     * drops "Sports". An empty query keeps every channel with a non-null name.
     */
    private static List<TrackInfo> filter(List<TrackInfo> models, String query) {
        final String lowerCaseQuery = query.toLowerCase();

        final List<TrackInfo> filteredModelList = new ArrayList<>();
        for (final TrackInfo model : models) {
            final String text = model.getTrack();
            if (text != null && text.toLowerCase().contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }
}
