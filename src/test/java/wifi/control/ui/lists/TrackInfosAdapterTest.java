/*
 * Robolectric test of the adapter behind the channel and app lists, put into a bare RecyclerView
 * with a linear layout manager. titles() forces a measure and layout so the rows get bound, then
 * reads each row's title. The test adds tracks of mixed types, stars one, selects one, and then
 * replaces and clears the list.
 */
package wifi.control.ui.lists;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.wifi.TrackInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import wifi.control.R;

/** Channels and apps lists: a list keeps only its Type, favourites first then by title; a star re-sorts. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfosAdapterTest {

    /**
     * The track the select callback received last.
     */
    private TrackInfo mSelected;

    private static TrackInfo track(String title, TrackInfo.Type type, boolean favourite) {
        TrackInfo track = new TrackInfo(title, title, type);
        track.setFavourite(favourite);
        return track;
    }

    private static String[] titles(RecyclerView list) {
        // A RecyclerView that is not attached to a window binds no rows until it is measured and
        // laid out. Rows below 2000 px would stay unbound, and row() would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        String[] titles = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) row(list, i).findViewById(R.id.track_title)).getText().toString();
        }
        return titles;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void keepsItsTypeSortedAndAStarMovesTheTrackUp() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        TrackInfosAdapter adapter = new TrackInfosAdapter(new TrackInfosAdapter.TrackSelectListener() {
            @Override
            public void onTrackSelected(TrackInfo track) {
                mSelected = track;
            }

            @Override
            public void onFavouriteClick(TrackInfo track) {
                // The callback itself flips the favourite flag; the adapter then re-sorts on its
                // own, which the next titles() shows.
                track.setFavourite(!track.isFavourite());
            }
        }, TrackInfo.Type.CHANNEL, TrackInfosAdapter.FAVORITES_ALPHABETICAL_COMPARATOR);
        list.setAdapter(adapter);

        adapter.add(Arrays.asList(track("bbc", TrackInfo.Type.CHANNEL, false),
                track("Arte", TrackInfo.Type.APPLICATION, false),
                track("zdf", TrackInfo.Type.CHANNEL, true),
                track("ARD", TrackInfo.Type.CHANNEL, false)));
        // The APPLICATION track is dropped; the starred zdf comes first, then the unstarred tracks
        // by title, ARD before bbc.
        assertArrayEquals(new String[]{"zdf", "ARD", "bbc"}, titles(list));

        row(list, 2).findViewById(R.id.track_favourite).performClick();
        // Starring row 2, bbc, moves it to the top: two tracks are now starred and b sorts before
        // z, leaving ARD last.
        assertArrayEquals(new String[]{"bbc", "zdf", "ARD"}, titles(list));
        row(list, 2).performClick();
        // Row 2 now holds ARD, so clicking it selects ARD.
        assertEquals("ARD", mSelected.getTrack());

        // replaceAll drops all earlier tracks, leaving only the new one.
        adapter.replaceAll(Arrays.asList(track("ARD", TrackInfo.Type.CHANNEL, false)));
        assertArrayEquals(new String[]{"ARD"}, titles(list));
        adapter.setTracks(Arrays.<TrackInfo>asList());
        // An empty list leaves the adapter with no rows.
        assertTrue(titles(list).length == 0);
    }
}
