/*
 * Extends the list adapter with an optional header row at position 0 and a trailing loading row
 * that stays until markEnded is called. Binding the loading row calls onLoadMore(false) when
 * progress is shown and loading is allowed, and tapping it calls onLoadMore(true). Subclasses
 * supply item holders and receive positions already shifted past the header. saveState writes the
 * items and flags to a Bundle, and the constructor reads them back under the same keys, which is
 * why items must be Parcelable.
 */
package ir.bravito.sanseakhar.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ir.bravito.sanseakhar.view.SimpleLoadingView;

import java.util.ArrayList;

public abstract class PaginatedAdapter<T extends Parcelable, V extends RecyclerView.ViewHolder>
        extends ItemListAdapter<T, RecyclerView.ViewHolder> {

    /**
     * onCreateViewHolder matches on these values before asking the subclass, so types returned by
     * getItemType must differ from them or those rows would be built as loading or header rows.
     */
    public static final int TYPE_LOADING = 123321;
    public static final int TYPE_HEADER = 134431;

    OnLoadMoreListener loadMoreListener;
    /**
     * ended removes the loading row; progressShown is passed to the loading view's state and,
     * together with shouldLoad, gates automatic loads.
     */
    boolean ended = false;
    boolean progressShown = true;
    boolean headerEnabled = false;
    boolean shouldLoad = true;

    public PaginatedAdapter(Bundle savedState) {
        // A saved list is used only when its key exists; otherwise a fresh list replaces the
        // initial one.
        if (savedState != null && savedState.containsKey("adapterItems")) {
            items = savedState.getParcelableArrayList("adapterItems");
        } else {
            items = new ArrayList<>();
        }

        if (savedState != null) {
            ended = savedState.getBoolean("adapterEnded", false);
            progressShown = savedState.getBoolean("adapterProgress", true);
            headerEnabled = savedState.getBoolean("headerEnabled", false);
            shouldLoad = savedState.getBoolean("shouldLoad", true);
        }

    }

    public abstract V createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItemViewHolder(V holder, int position);

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == TYPE_LOADING) {
            SimpleLoadingView loadingView = new SimpleLoadingView(parent.getContext());
            bindLoadingView(loadingView);
            holder = new LoadingViewHolder(loadingView);
        } else if (viewType == TYPE_HEADER) {
            // The base createExtraViewHolder returns null, so a subclass that turns the header on
            // must override it.
            holder = createExtraViewHolder(parent, viewType);
        } else {
            holder = createItemViewHolder(parent, viewType);
        }

        return holder;
    }

    protected void bindLoadingView(SimpleLoadingView loadingView) {
    }

    @Override
    public long getItemId(int position) {
        // Loading and header rows get the fixed ids -1 and -2. The default itemIdAt returns
        // -position-3, so item 0 gives -3, item 4 gives -7, and these ids stay below both fixed
        // ones.
        int type = getItemViewType(position);
        if (type == TYPE_LOADING) {
            return -1;
        }
        if (type == TYPE_HEADER) {
            return -2;
        }
        return itemIdAt(position - (headerEnabled ? 1 : 0));
    }

    public long itemIdAt(int position) {
        return -position - 3;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        int headerOffset = headerEnabled ? 1 : 0;

        if (type == TYPE_LOADING) {
            LoadingViewHolder lv = (LoadingViewHolder) holder;
            lv.updateState();
            // Scrolling the loading row into view is what requests the next page; each bind while
            // progress is shown calls the listener again.
            if (loadMoreListener != null && progressShown && shouldLoad) {
                loadMoreListener.onLoadMore(false);
            }
        } else if (type == TYPE_HEADER) {
            bindExtraViewHolder(holder);
        } else {
            // Items are addressed without the header: with a header, adapter position 1 binds item
            // 0.
            bindItemViewHolder((V) holder, position - headerOffset);
        }
    }

    protected RecyclerView.ViewHolder createExtraViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected void bindExtraViewHolder(RecyclerView.ViewHolder holder) {
    }

    @Override
    public int getItemCount() {
        // Example: 5 items, not ended, header on gives 7 rows, namely the header, 5 items and the
        // loading row.
        int s = super.getItemCount();
        if (!ended) {
            s++;
        }
        if (headerEnabled) {
            s++;
        }
        return s;
    }

    @Override
    public final int getItemViewType(int position) {
        // The header test comes first, so with no items, not ended and header on, position 0 is
        // the header and position 1 is the loading row.
        return position == 0 && headerEnabled
                ? TYPE_HEADER
                : position == getItemCount() - 1 && !ended
                ? TYPE_LOADING
                : getItemType(position - (headerEnabled ? 1 : 0));
    }

    public int getItemType(int position) {
        return 0;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void markEnded() {
        ended = true;
        notifyDataSetChanged();
    }

    public void stopProgress() {
        progressShown = false;
        notifyDataSetChanged();
    }

    /**
     * Clears without its own notification, resets the end and progress flags, then notifies once;
     * shouldLoad and headerEnabled keep their values.
     */
    public void reload() {
        clear(false);
        ended = false;
        progressShown = true;
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return items.size() == 0;
    }

    public void saveState(Bundle bundle) {
        bundle.putParcelableArrayList("adapterItems", items);
        bundle.putBoolean("adapterEnded", ended);
        bundle.putBoolean("adapterProgress", progressShown);
        bundle.putBoolean("headerEnabled", headerEnabled);
        bundle.putBoolean("shouldLoad", shouldLoad);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(boolean forceLoad);
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleLoadingView loadingView;

        public LoadingViewHolder(SimpleLoadingView view) {
            super(view);
            loadingView = view;
            loadingView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(true);
                // After a forced load, progressShown goes back to true and this holder's view is
                // refreshed directly rather than through a notify call.
                progressShown = true;
                updateState();
            }
        }

        public void updateState() {
            loadingView.setState(progressShown);
        }
    }
}
