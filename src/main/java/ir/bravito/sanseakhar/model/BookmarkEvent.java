/*
 * Tracks one bookmark toggle for a video. executeRequest picks add or remove from the former state
 * and registers the call, and evaluateEvent later reads the BaseModel response to work out the new
 * state. On failure it sets the video's bookmark flag back to its former value and shows the
 * server message; on success it shows an added or removed toast. One evaluateEvent works on a list
 * item by position, the other on a single Video.
 */
package ir.bravito.sanseakhar.model;

import android.content.Context;
import android.widget.Toast;

import ir.bravito.sanseakhar.api.ApiClient;
import ir.bravito.sanseakhar.adapter.PaginatedAdapter;
import ir.bravito.sanseakhar.namayesh.R;
import ir.rentarex.RequestBuilder;
import ir.rentarex.RequestManager;
import retrofit2.Call;

public class BookmarkEvent {
    public boolean formerState, newState;
    public int position;
    public long id;

    public BookmarkEvent(boolean formerState, int position, long id) {
        this.formerState = formerState;
        this.position = position;
        this.id = id;
    }

    public void evaluateEvent(Object root, PaginatedAdapter<Video, ?> adapter, Context context, boolean noEffect) {
        BaseModel base = (BaseModel) root;
        // Success flips the state and failure keeps it: former false with success false gives new
        // false.
        newState = base.success ? !formerState : formerState;

        // The list may have changed while the request was in flight. Skip out-of-range positions and the
        // loading row, which holds no video.
        if (position < 0 || position >= adapter.getItemCount() || adapter.getItemViewType(position) == PaginatedAdapter.TYPE_LOADING) {
            return;
        }

        Video video = adapter.getItem(position);
        // That position may now hold another video, so only the one with the matching id is
        // touched.
        if (video.id != id) {
            return;
        }
        // Equal states mean the request failed, so the flag is restored to its former value.
        if (formerState == newState) {
            video.hasBookmarked = newState;
            adapter.notifyItemChanged(position);
            Toast.makeText(context, base.localizedMessage, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, newState ? R.string.bookmarkAdded : R.string.bookmarkRemoved, Toast.LENGTH_SHORT).show();
        }
    }

    public void evaluateEvent(Object root, Video video, Context context) {
        // root must be a BaseModel, or this cast throws.
        BaseModel base = (BaseModel) root;
        newState = base.success ? !formerState : formerState;

        if (video.id != id) {
            return;
        }
        if (formerState == newState) {
            video.hasBookmarked = newState;
            Toast.makeText(context, base.localizedMessage, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, newState ? R.string.bookmarkAdded : R.string.bookmarkRemoved, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * this.id is the video; requestId and requestCode only go to RequestManager.
     */
    public void executeRequest(String requestId, int requestCode) {
        // If the video was not bookmarked before, this adds the bookmark; otherwise it removes it.
        Call<BaseModel> call = !formerState ? ApiClient.getApi().addBookmark(this.id) : ApiClient.getApi().removeBookmark(this.id);

        RequestBuilder request = RequestManager.newRequest(requestId, requestCode);
        request.setExtra(this);
        request.setCall(call);
    }
}
