// Stand-in for AndroidSwipeLayout's RecyclerSwipeAdapter: a RecyclerView.Adapter whose itemManager
// remembers which row (adapter position) has its SwipeLayout open, at most one at a time, and restores
// that state when rows are rebound.
package swipeadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class RecyclerAdapterBase<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final ItemManager itemManager = new ItemManager(this);

    /** The id of the SwipeLayout inside the row view at this position. */
    public abstract int getSwipeId(int position);

    public static final class ItemManager {
        private final RecyclerAdapterBase<?> adapter;
        private int openPosition = RecyclerView.NO_POSITION;
        private final Set<SwipeLayout> shownLayouts = new LinkedHashSet<>();

        private ItemManager(RecyclerAdapterBase<?> adapter) {
            this.adapter = adapter;
        }

        /**
         * Finds the row's SwipeLayout, attaches the position tracker to it once (kept as its tag),
         * and opens or closes it to match the recorded open position.
         */
        public void bindView(View view, int position) {
            int swipeId = adapter.getSwipeId(position);
            SwipeLayout layout = view.findViewById(swipeId);
            if (layout == null) {
                throw new IllegalStateException("No SwipeLayout with id " + swipeId + " in the row view");
            }
            PositionTracker tracker;
            if (layout.getTag() instanceof PositionTracker) {
                tracker = (PositionTracker) layout.getTag();
            } else {
                tracker = new PositionTracker();
                layout.addSwipeListener(tracker);
                layout.setTag(tracker);
            }
            tracker.position = position;
            shownLayouts.add(layout);
            if (position == openPosition) {
                layout.open();
            } else {
                layout.close();
            }
        }

        public void removeShownLayouts(SwipeLayout layout) {
            shownLayouts.remove(layout);
        }

        public void closeAllItems() {
            openPosition = RecyclerView.NO_POSITION;
            for (SwipeLayout layout : new ArrayList<>(shownLayouts)) {
                layout.close();
            }
        }

        private final class PositionTracker implements SwipeLayout.SwipeListener {
            int position = RecyclerView.NO_POSITION;

            @Override
            public void onOpen(SwipeLayout layout) {
                openPosition = position;
                // One row open at a time. A second view of the same row (kept while a change
                // animation runs) is left alone, so closing it cannot clear the record.
                for (SwipeLayout other : new ArrayList<>(shownLayouts)) {
                    boolean sameRow = other.getTag() instanceof PositionTracker
                            && ((PositionTracker) other.getTag()).position == position;
                    if (other != layout && !sameRow) {
                        other.close();
                    }
                }
            }

            @Override
            public void onClose(SwipeLayout layout) {
                if (openPosition == position) {
                    openPosition = RecyclerView.NO_POSITION;
                }
            }
        }
    }
}
