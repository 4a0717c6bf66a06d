/*
 * Checks how PaginatedAdapter lays out its rows: an optional header first, then the items, then a
 * loading row until paging ends. It also checks item ids, saving and restoring through a Bundle,
 * and reload. One adapter is driven through the whole sequence, so each assertion depends on the
 * state the earlier steps left behind.
 */
package ir.bravito.sanseakhar.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PaginatedAdapterTest {

    /**
     * Builds a minimal concrete adapter whose view creation and binding do nothing, since only
     * counts, types and ids are checked. getItemType returns position + 1, so an item row's type
     * shows which item index the adapter passed in.
     */
    private static PaginatedAdapter<Bundle, RecyclerView.ViewHolder> adapter(Bundle state) {
        return new PaginatedAdapter<Bundle, RecyclerView.ViewHolder>(state) {
            @Override
            public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemType(int position) {
                return position + 1;
            }
        };
    }

    @Test
    public void headerAndLoadingRowFrameTheItems() {
        PaginatedAdapter<Bundle, RecyclerView.ViewHolder> adapter = adapter(null);
        assertEquals(1, adapter.getItemCount());
        // With no items and no header, the only row is the loading row.
        assertEquals(PaginatedAdapter.TYPE_LOADING, adapter.getItemViewType(0));
        adapter.headerEnabled = true;
        assertEquals(PaginatedAdapter.TYPE_HEADER, adapter.getItemViewType(0));
        assertEquals(PaginatedAdapter.TYPE_LOADING, adapter.getItemViewType(1));

        adapter.addAll(new Bundle[]{new Bundle(), new Bundle(), new Bundle()});
        // Three items, the header and the loading row make 5 rows.
        assertEquals(5, adapter.getItemCount());
        // Items are typed and numbered from 0, past the header.
        assertEquals(1, adapter.getItemViewType(1));
        // Row 3 is item index 2 once the header is skipped, so getItemType gives 2 + 1 = 3.
        assertEquals(3, adapter.getItemViewType(3));
        assertEquals(PaginatedAdapter.TYPE_LOADING, adapter.getItemViewType(4));
        // The header reads -2, the first item row -3 and the loading row -1.
        assertEquals(-2, adapter.getItemId(0));
        assertEquals(-3, adapter.getItemId(1));
        assertEquals(-1, adapter.getItemId(4));

        // Ending the paging drops the loading row: 3 items plus the header leave 4 rows, and the
        // item rows keep their types.
        adapter.markEnded();
        assertEquals(4, adapter.getItemCount());
        assertEquals(3, adapter.getItemViewType(3));

        Bundle state = new Bundle();
        adapter.saveState(state);
        // The saved Bundle goes to a new adapter's constructor, which comes back with the same 4
        // rows and the header still enabled.
        PaginatedAdapter<Bundle, RecyclerView.ViewHolder> restored = adapter(state);
        assertEquals(4, restored.getItemCount());
        assertEquals(PaginatedAdapter.TYPE_HEADER, restored.getItemViewType(0));

        // Reload clears the items but keeps the header and the loading row, so 2 rows remain.
        restored.reload();
        assertTrue(restored.isEmpty());
        assertEquals(2, restored.getItemCount());
    }
}
