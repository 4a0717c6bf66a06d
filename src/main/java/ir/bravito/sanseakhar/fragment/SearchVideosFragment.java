/*
 * Turns search terms received through onEvent into paginated video searches, reusing the list,
 * adapter and request handling it inherits. A term shorter than two characters cancels the pending
 * request and clears the list. A new, longer term calls onRefresh, and onLoadMore then sends
 * searchVideos with the current query and cursor. lastQuery records only the query of the last
 * successful response, so repeating that term does nothing. Pull-to-refresh is turned off, and any
 * scroll hides the keyboard.
 */
package ir.bravito.sanseakhar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import ir.rentarex.RequestManager;
import ir.bravito.sanseakhar.api.ApiClient;
import ir.bravito.sanseakhar.model.VideoList;

public class SearchVideosFragment extends MyVideosFragment {

    /**
     * The latest term from onEvent; this is what onLoadMore sends, whether or not its results have
     * arrived.
     */
    String query;
    /**
     * Looked up lazily on the first hideKeyboard call and reused after that.
     */
    InputMethodManager inputMethodManager;

    String lastQuery = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ends the adapter before any term exists, with the same call used once the last page of
        // results is reached.
        adapter.markEnded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Results come only from search terms, so the swipe gesture has nothing to reload.
        refreshLayout.setEnabled(false);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // any scrolling hides the keyboard
                if (newState != RecyclerView.SCROLL_STATE_IDLE)
                    hideKeyboard();
            }
        });
        return v;
    }

    protected void hideKeyboard() {
        if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getActivity().getCurrentFocus();
        // hideSoftInputFromWindow needs the token of a focused view; with nothing focused the
        // keyboard is left alone.
        if (currentFocus != null)
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    public void onEvent(String term) {
        query = term;
        if (!term.equals(lastQuery)) {
            // Cleared at once, so if this request fails or is replaced, going back to the previous
            // term searches again instead of being skipped.
            lastQuery = "";
            setEmptyState(false);
            // For example, "a" cancels and empties the list, while "ab" starts a new search.
            if (term.length() < 2) {
                RequestManager.cancel(request);
                adapter.markEnded();
                adapter.clear(true);
            } else
                onRefresh();
        }
    }

    @Override
    public void onLoadMore(boolean forceLoad) {
        // Only one search is in flight at a time, so a slower reply for an older query cannot be
        // applied after a newer one.
        RequestManager.cancel(request);
        request = RequestManager.newRequest("MyVideos");
        retrofit2.Call<VideoList> call = ApiClient.getApi().searchVideos(query, cursor);
        request.setCall(call);
    }

    @Override
    public void onSuccess(String requestId, int requestCode, Object object, Object extras) {
        super.onSuccess(requestId, requestCode, object, extras);
        // Set after the inherited handling succeeds, so only a query whose page arrived counts as
        // already shown.
        lastQuery = query;
    }

    @Override
    protected String getScreenName() {
        return "Search Screen";
    }
}
