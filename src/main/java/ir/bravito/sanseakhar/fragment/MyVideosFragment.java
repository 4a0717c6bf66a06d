package ir.bravito.sanseakhar.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import de.greenrobot.event.EventBus;
import ir.rentarex.RequestBuilder;
import ir.rentarex.RequestManager;
import ir.rentarex.ResultHandler;
import ir.bravito.sanseakhar.adapter.PaginatedAdapter;
import ir.bravito.sanseakhar.adapter.VideoRowAdapter;
import ir.bravito.sanseakhar.api.ApiClient;
import ir.bravito.sanseakhar.model.BookmarkEvent;
import ir.bravito.sanseakhar.model.VideoList;
import ir.bravito.sanseakhar.namayesh.R;
import ir.bravito.sanseakhar.util.AnalyticsTracker;
import ir.bravito.sanseakhar.util.NetworkUtils;
import ir.bravito.sanseakhar.widget.DividerItemDecoration;

/**
 * Lists videos page by page using a cursor, with pull-to-refresh, an empty view, and row removal
 * on bookmark events.
 */
public class MyVideosFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        ResultHandler, PaginatedAdapter.OnLoadMoreListener {

    @BindView(R.id.emptyView)
    TextView emptyView;

    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;

    @BindView(R.id.list)
    RecyclerView list;

    /**
     * Cursor for the next page, replaced by each page response. It is null until then, and
     * onRefresh resets it to "0".
     */
    String cursor;
    Unbinder unbinder;
    VideoRowAdapter adapter;
    /**
     * The latest page request, which onLoadMore passes to RequestManager.cancel before replacing it.
     */
    RequestBuilder<VideoList> request;

    /**
     * Set to true if the empty view should be shown.
     */
    boolean empty = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored before the view is built, so the setEmptyState call in onCreateView
        // uses the saved value.
        restoreState(savedInstanceState);

        adapter = new VideoRowAdapter(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate
        View view = inflater.inflate(R.layout.fragment_my_videos, container, false);

        // bind views
        unbinder = ButterKnife.bind(this, view);

        // setup refreshLayout
        refreshLayout.setOnRefreshListener(this);

        // setup list
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(manager);

        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.divider);
        DividerItemDecoration decoration = new DividerItemDecoration(divider, false);
        list.addItemDecoration(decoration);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        list.setItemAnimator(animator);

        adapter.setOnLoadMoreListener(this);
        list.setAdapter(adapter);

        // Reapplies the saved or current empty flag to the newly inflated view.
        setEmptyState(empty);

        return view;
    }

    /**
     * Sets the empty state of this fragment.
     */
    protected void setEmptyState(boolean s) {

        empty = s;
        emptyView.setVisibility(s ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the calls in onStop(). The "MyVideos" tag must match the one used for requests
        // and onEvent.
        RequestManager.registerHandler("MyVideos", this);
        EventBus.getDefault().register(this);
        AnalyticsTracker.trackEvent(getScreenName());
    }

    @Override
    public void onStop() {
        super.onStop();

        RequestManager.unregisterHandler("MyVideos", this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    @Override
    public void onLoadMore(boolean forceLoad) {

        RequestManager.cancel(request);

        request = RequestManager.newRequest("MyVideos");

        retrofit2.Call<VideoList> call = ApiClient.getApi().getMyVideos(cursor);
        request.setCall(call);
    }

    @Override
    public void onSuccess(String tag, int requestCode, Object result, Object extras) {

        // requestCode 0 carries a VideoList page, and 1 follows the bookmark request started in
        // onEvent.
        if (requestCode == 0) {

            VideoList videoList = (VideoList) result;

            // Items are added before the end check, so the items of the final page still appear.
            adapter.addAll(videoList.list);

            if (videoList.isZero()) {

                adapter.markEnded();

                // The empty view appears only when the last page arrives and nothing has been
                // loaded in total.
                if (adapter.isEmpty()) {
                    setEmptyState(true);
                }
            }

            cursor = videoList.cursor;
        }
        else if (requestCode == 1) {
            // Bookmark request succeeded; show the empty view if nothing is left.

            if (adapter.isEmpty()) {
                setEmptyState(true);
            }
        }
    }

    @Override
    public void onFailure(String tag, int requestCode, Throwable t, Object extras) {

        // A failed bookmark request is handed back to its event with a connection error model,
        // while any other failure only stops the adapter's progress.
        if (requestCode == 1) {
            ((BookmarkEvent) extras).evaluateEvent(NetworkUtils.getConnectionErrorModel(), adapter, getContext(), false);
        }
        else {
            adapter.stopProgress();
        }
    }

    @Override
    public void onRefresh() {

        // The swipe spinner is hidden at once rather than when the reload finishes.
        refreshLayout.setRefreshing(false);

        setEmptyState(false);

        // Paging restarts from cursor "0" before the adapter reloads.
        cursor = "0";
        adapter.reload();
    }

    public void onEvent(BookmarkEvent event) {

        event.executeRequest("MyVideos", 1);
        // The row is removed right away, without waiting for the request to return, and failures
        // reach the event through the error callback.
        adapter.removeAt(event.position);
    }

    /**
     * Override this method to specify the name of the Analytics event
     * that should be tracked for this fragment.
     */
    protected String getScreenName() {
        return "My Videos Screen";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the empty flag is saved here.
        outState.putBoolean("empty", empty);
    }

    /**
     * Restores the empty state from the saved instance state, if any.
     */
    private void restoreState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            empty = savedInstanceState.getBoolean("empty", false);
        }
    }
}
