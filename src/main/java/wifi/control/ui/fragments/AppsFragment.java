/*
 * Shows the applications the connected remote lists as a searchable list, letting the user start
 * one or star it. onTabSetup builds the list and shows a spinning loader. onStart loads the saved
 * favourites once, then asks the remote for all playlists, and onPlaylistsLoaded merges their
 * tracks into mApps, marks favourites and passes them to the adapter. onStop and onRemoteSwitch
 * empty the list and bring the loader back so the next load starts fresh. onTabStop saves the
 * favourite ids, and search filters mApps without changing it.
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
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.wifi.TrackInfo;
import com.cynolio.wifi.WifiFolder;
import com.cynolio.wifi.WifiRemote;
import com.cynolio.wifi.callbacks.OnPlaylistsLoadedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wifi.control.R;
import wifi.control.activity.BaseActivity;
import wifi.control.activity.RemoteActivity;
import wifi.control.events.RemoteCommandExecutor;
import wifi.control.model.Constants;
import wifi.control.ui.lists.FullDividerItemDecoration;
import wifi.control.ui.lists.TrackInfosAdapter;
import wifi.control.ui.lists.VerticalSpaceItemDecoration;

public class AppsFragment extends MainRemoteFragment.RemoteTabFragment implements TrackInfosAdapter.TrackSelectListener, OnPlaylistsLoadedListener {

    /**
     * Key in the activity's persistent store; onStart reads and onTabStop writes under it.
     */
    public static final String PERSISTENT_FAV_APPS = "FavouriteApps";

    /**
     * Full unfiltered list of loaded tracks. The adapter may show only a search subset of it, so
     * filtering always starts from here.
     */
    private List<TrackInfo> mApps = new ArrayList<TrackInfo>();
    private TrackInfosAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ImageView mLoadingImg;
    private Animation mLoadingAnim;
    /**
     * Used as a set of favourite track ids: only true is ever stored, and un-starring removes the
     * key. Null until onStart loads it or the first star creates it.
     */
    private Map<String, Boolean> mFavouriteApps = null;

    @Override
    public View onTabSetup(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_apps, container, false);
        mLoadingImg = contentView.findViewById(R.id.loading_apps);
        mLoadingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_rotate);
        showLoading();

        mRecyclerView = contentView.findViewById(R.id.apps_recycler_view);
        FullDividerItemDecoration fullDividerItemDecoration = new FullDividerItemDecoration(getActivity(), R.drawable.separator_line);
        mRecyclerView.addItemDecoration(fullDividerItemDecoration);
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(Constants.VERTICAL_ITEM_SPACE));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new TrackInfosAdapter(this, TrackInfo.Type.APPLICATION, TrackInfosAdapter.FAVORITES_ALPHABETICAL_COMPARATOR);
        // The cast requires the hosting activity to be a RemoteActivity.
        mAdapter.setTrackLongClickListener((RemoteActivity) getActivity());
        mRecyclerView.setAdapter(mAdapter);

        return contentView;

    }

    @Override
    protected void onTabStop(BaseActivity activity) {
        // Nothing is written while the map is still null, so a stored map is not overwritten
        // before it was loaded or changed.
        if (mFavouriteApps != null) {
            activity.savePersistentObject(PERSISTENT_FAV_APPS, mFavouriteApps);
        }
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
        // The flag on the track flips first and the map follows it, keeping the two in step; the
        // adapter is not asked to redraw here.
        track.setFavourite(!track.isFavourite());
        if (mFavouriteApps == null) {
            mFavouriteApps = new HashMap<String, Boolean>();
        }
        if (track.isFavourite()) {
            mFavouriteApps.put(track.getId(), true);
        } else {
            mFavouriteApps.remove(track.getId());
        }
    }


    @Override
    public void onControlClick(View v) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Loaded only while the map is null, so after the first start the in-memory map, with any
        // stars made since, wins over the stored copy.
        if (mFavouriteApps == null && getActivity() != null) {
            Object object = ((BaseActivity) getActivity()).loadPersistentObject(PERSISTENT_FAV_APPS);
            if (object != null && object instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Boolean> favouriteApps = (Map<String, Boolean>) object;
                mFavouriteApps = favouriteApps;
            }
        }

        // Requested on every start because onStop empties the list.
        offer(new RemoteCommandExecutor() {
            @Override
            public void onCommand(WifiRemote remote) {
                remote.getAllPlaylists(AppsFragment.this);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // onPlaylistsLoaded appends, so without this clear a restart would show every app twice.
        showLoading();
        mApps.clear();
        mAdapter.setTracks(mApps);
    }


    @Override
    public void onPlaylistsLoaded(List<WifiFolder> playlist) {
        hideLoading();
        // Tracks of all folders are flattened into one list; folders of 3 and 2 tracks give 5
        // rows.
        for (WifiFolder wifiFolder : playlist) {
            List<TrackInfo> tracks = wifiFolder.getTracks();
            // Without a favourites map, the tracks keep whatever favourite flag they came with.
            if(mFavouriteApps != null){
                for (TrackInfo track: tracks) {
                    track.setFavourite(mFavouriteApps.containsKey(track.getId()));
                }
            }
            mApps.addAll(tracks);
        }
        // mApps already holds every track, so the whole accumulated list goes to the adapter.
        mAdapter.add(mApps);
    }

    @Override
    public void onPlaylistsLoadFailed(int code) {
        hideLoading();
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
        // A detached fragment skips the reload.
        if(isDetached())
            return;
        if (mApps != null && mAdapter != null) {
            // Drops the previous rows before asking for the playlists again.
            mApps.clear();
            mAdapter.setTracks(mApps);
        }
        showLoading();
        offer(new RemoteCommandExecutor() {
            @Override
            public void onCommand(WifiRemote remote) {
                remote.getAllPlaylists(AppsFragment.this);
            }
        });
    }

    /* ************************************************** Search Implementation ********************************************** */

    @Override
    public boolean handlesAction(int actionId) {
        // Only the search action is claimed by this tab.
        return actionId == R.id.action_search;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the search view's own handling; filtering already
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters from the full mApps each time, so deleting characters widens the result again.
        final List<TrackInfo> filteredModelList = filter(mApps, newText);
        mAdapter.replaceAll(filteredModelList);
        mRecyclerView.scrollToPosition(0);
        return true;
    }

    /**
     * Case-insensitive substring match on the track name: query "play" keeps "Media Player" but
     * drops "Radio". An empty query keeps every track with a non-null name, and a null name never
     * matches.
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
