/*
 * Shows one Type of TrackInfo rows in a RecyclerView, backed by a SortedList. The list's callback
 * orders items with the given comparator and passes change events on to this adapter. add,
 * setTracks and replaceAll first keep only tracks of mType, then feed them to the SortedList, and
 * binding reads the list by position. Row clicks, long presses and star clicks report to the
 * listeners. After a star click's listener runs, the row is placed again by its new favourite
 * flag.
 */
package wifi.control.ui.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.cynolio.wifi.TrackInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import wifi.control.R;

/**
 * The rows of the channels or apps tab: the tracks of one Type, kept sorted by the comparator,
 * each with a star for favourites.
 */
public class TrackInfosAdapter extends RecyclerView.Adapter<TrackInfosAdapter.TrackViewHolder> {

    public interface TrackSelectListener {
        void onTrackSelected(TrackInfo track);

        void onFavouriteClick(TrackInfo track);
    }

    /** Optional: a long press on a row (adds its home-screen shortcut). */
    public interface TrackLongClickListener {
        void onTrackLongClick(TrackInfo track);
    }

    /**
     * Favourites first, then by title, ignoring case.
     */
    public static final Comparator<TrackInfo> FAVORITES_ALPHABETICAL_COMPARATOR = new Comparator<TrackInfo>() {
        @Override
        public int compare(TrackInfo a, TrackInfo b) {
            // A favourite sorts before a non-favourite on either side, so favourite "Zdf" comes
            // before plain "Arte".
            if (a.isFavourite() != b.isFavourite()) {
                return a.isFavourite() ? -1 : 1;
            }
            // String.valueOf turns a null title into "null" instead of throwing. Case is ignored,
            // so "arte" sorts before "BBC".
            return String.valueOf(a.getTrack()).compareToIgnoreCase(String.valueOf(b.getTrack()));
        }
    };

    private final TrackSelectListener mListener;
    private final TrackInfo.Type mType;
    private final Comparator<TrackInfo> mComparator;
    private final SortedList<TrackInfo> mTracks;
    private TrackLongClickListener mLongClickListener;

    public TrackInfosAdapter(TrackSelectListener listener, TrackInfo.Type type, Comparator<TrackInfo> comparator) {
        mListener = listener;
        mType = type;
        mComparator = comparator;
        // The callback turns the SortedList's inserts, removals and moves into this adapter's
        // notify calls.
        mTracks = new SortedList<TrackInfo>(TrackInfo.class, new SortedListAdapterCallback<TrackInfo>(this) {
            @Override
            public int compare(TrackInfo a, TrackInfo b) {
                return mComparator.compare(a, b);
            }

            @Override
            public boolean areContentsTheSame(TrackInfo oldItem, TrackInfo newItem) {
                // Old and new versions of a row count as unchanged only if both the favourite flag
                // and the title text match; otherwise the row is redrawn.
                return oldItem.isFavourite() == newItem.isFavourite()
                        && String.valueOf(oldItem.getTrack()).equals(String.valueOf(newItem.getTrack()));
            }

            @Override
            public boolean areItemsTheSame(TrackInfo a, TrackInfo b) {
                // A track with a null id matches only itself.
                return a == b || (a.getId() != null && a.getId().equals(b.getId()));
            }
        });
    }

    /**
     * The listener may be set at any time, or set to null; each long press reads the current
     * value.
     */
    public void setTrackLongClickListener(TrackLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * Returns a new list and leaves the input unchanged; the type match compares enum identity.
     */
    private List<TrackInfo> ofType(List<TrackInfo> tracks) {
        List<TrackInfo> result = new ArrayList<TrackInfo>();
        for (TrackInfo track : tracks) {
            if (track.getType() == mType) {
                result.add(track);
            }
        }
        return result;
    }

    /**
     * Adds the tracks of this adapter's Type; a track already listed is replaced, not repeated.
     */
    public void add(List<TrackInfo> tracks) {
        mTracks.addAll(ofType(tracks));
    }

    /**
     * Shows exactly the given tracks of this adapter's Type.
     */
    public void setTracks(List<TrackInfo> tracks) {
        // Batched, so the clear and the refill reach the adapter as merged changes rather than one
        // event per row.
        mTracks.beginBatchedUpdates();
        mTracks.clear();
        mTracks.addAll(ofType(tracks));
        mTracks.endBatchedUpdates();
    }

    /**
     * Like setTracks, but keeps the rows that stay and animates only the changes (search).
     */
    public void replaceAll(List<TrackInfo> tracks) {
        mTracks.replaceAll(ofType(tracks));
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to parent; RecyclerView attaches the row itself.
        return new TrackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track, parent, false));
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        TrackInfo track = mTracks.get(position);
        holder.mTitle.setText(track.getTrack());
        holder.mStar.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                track.isFavourite() ? R.color.favouriteOn : R.color.favouriteOff));
    }

    @Override
    public int getItemCount() {
        return mTracks.size();
    }

    /**
     * An inner class, so its click handlers reach the adapter's listeners and mTracks directly.
     */
    class TrackViewHolder extends RecyclerView.ViewHolder {
        final TextView mTitle;
        final TextView mStar;

        TrackViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.track_title);
            mStar = itemView.findViewById(R.id.track_favourite);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION comes while a row is being removed or before layout; such clicks
                    // are ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        mListener.onTrackSelected(mTracks.get(position));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (mLongClickListener == null || position == RecyclerView.NO_POSITION) {
                        // Returning false leaves the long press unconsumed when no listener is
                        // set.
                        return false;
                    }
                    mLongClickListener.onTrackLongClick(mTracks.get(position));
                    return true;
                }
            });
            mStar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        TrackInfo track = mTracks.get(position);
                        mListener.onFavouriteClick(track);
                        // The flag changed in place: the row moves to its new place and is redrawn.
                        mTracks.recalculatePositionOfItemAt(position);
                        // The index is looked up after the move because it may have changed. For
                        // example, starring the last of ten rows while two favourites exist moves
                        // it to an index from 0 to 2, by title. That row is then rebound so the
                        // star colour follows the flag.
                        notifyItemChanged(mTracks.indexOf(track));
                    }
                }
            });
        }
    }
}
