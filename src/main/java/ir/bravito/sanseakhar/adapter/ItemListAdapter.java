/*
 * Keeps RecyclerView rows in an ArrayList and tells the adapter about each change; subclasses
 * supply the view holders and the binding.
 */
package ir.bravito.sanseakhar.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class ItemListAdapter<T, V extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<V> {

    ArrayList<T> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void addAll(T[] newItems) {
        items.addAll(Arrays.asList(newItems));
        notifyDataSetChanged();
    }

    public boolean removeAt(int position) {
        // An out-of-range position, including a negative one, leaves the list untouched and
        // returns false instead of throwing.
        boolean remove = position >= 0 && position < items.size();
        if (remove) {
            items.remove(position);
            notifyItemRemoved(position);
        }
        return remove;
    }

    /**
     * Passing false skips the notification, for callers that notify once themselves afterwards, as
     * reload does.
     */
    public void clear(boolean update) {
        items.clear();
        if (update) {
            notifyDataSetChanged();
        }
    }

}
