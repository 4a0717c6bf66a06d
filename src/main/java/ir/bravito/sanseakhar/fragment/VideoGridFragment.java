/*
 * Shows a swipeable pager of genres above a three-column grid of the selected genre's videos, with
 * an optional banner and invite buttons. Every network call goes through RequestManager under the
 * "GridVideos" handler id with a request code, and onSuccess and onFailure branch on that code.
 * The first onLoadMore fetches the genre list, and initPager installs it. Selecting a page then
 * calls onRefresh, which resets the cursor and reloads the adapter, and that leads to onLoadMore
 * requesting genre videos page by page. The handler and the EventBus subscription live only
 * between onStart and onStop. Genre list, empty flag and selected page survive recreation through
 * the saved-state bundle, while banner and invite info are cached in Dora.
 */
package ir.bravito.sanseakhar.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;
import com.zalsavik.vas3gapi.entity.CheckInvite;
import com.zalsavik.vas3gapi.entity.Result;

import ir.rentarex.RequestBuilder;
import ir.rentarex.RequestManager;
import ir.rentarex.ResultHandler;
import ir.rentarex.api.CheckInviteCall;
import ir.rentarex.api.ResultRequest;
import ir.bravito.sanseakhar.activity.RewardActivity;
import ir.bravito.sanseakhar.adapter.GenrePagerAdapter;
import ir.bravito.sanseakhar.adapter.PaginatedAdapter;
import ir.bravito.sanseakhar.adapter.VideoGridAdapter;
import ir.bravito.sanseakhar.api.ApiClient;
import ir.bravito.sanseakhar.api.UserSession;
import ir.bravito.sanseakhar.namayesh.R;
import ir.bravito.sanseakhar.storage.Dora;
import ir.bravito.sanseakhar.util.AnalyticsTracker;
import ir.bravito.sanseakhar.util.NetworkUtils;
import de.greenrobot.event.EventBus;
import ir.bravito.sanseakhar.model.BookmarkEvent;
import ir.bravito.sanseakhar.model.Genre;
import ir.bravito.sanseakhar.model.GenreList;
import ir.bravito.sanseakhar.model.PageEvent;
import ir.bravito.sanseakhar.model.User;
import ir.bravito.sanseakhar.model.VasBanner;
import ir.bravito.sanseakhar.model.VideoList;

public class VideoGridFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ResultHandler, PaginatedAdapter.OnLoadMoreListener {
    /**
     * Paging cursor taken from the last video page; onRefresh resets it to "0", and each
     * genre-video request sends it.
     */
    String cursor;
    /**
     * Whether the empty view is showing; saved with the state and checked by onPageSelected before
     * it skips a reload.
     */
    boolean empty = false;
    VideoGridAdapter gridAdapter;
    GridLayoutManager layoutManager;
    GenrePagerAdapter genrePagerAdapter;
    /**
     * Null until a code 2 response arrives or the state is restored; onLoadMore chooses between
     * loading genres and loading videos by this.
     */
    GenreList genreList;
    /**
     * Only the latest genre-video request is kept, so it can be cancelled before the next one and
     * its pending result delivered in onResume.
     */
    RequestBuilder<VideoList> videoRequest;
    /**
     * Holds a banner only when the last response was valid; otherwise null, which hides the banner
     * view.
     */
    VasBanner banner;
    CheckInvite invite;
    Unbinder unbinder;
    @BindView(R.id.refreshLayout) SwipeRefreshLayout refreshLayout;
    @BindView(R.id.list) RecyclerView list;
    @BindView(R.id.pager) ViewPager pager;
    @BindView(R.id.emptyView) TextView emptyView;
    @BindView(R.id.gridTitle) TextView gridTitle;
    @BindView(R.id.arrowRight) ImageView arrowRight;
    @BindView(R.id.arrowLeft) ImageView arrowLeft;
    @BindView(R.id.banner) ImageView bannerView;
    @BindView(R.id.inviteButtonsRoot) View inviteButtonsRoot;
    /**
     * -1 means no page has been selected yet, so the first onPageSelected always refreshes.
     */
    int currentItem = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the fields before the adapter is built; the adapter reads its own part of the
        // same bundle.
        restoreState(savedInstanceState);
        gridAdapter = new VideoGridAdapter(savedInstanceState);
        // Reads the cached invite so updateInviteButtons in onCreateView can show the buttons
        // before a fresh check returns.
        invite = Dora.get("inviteInfo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_grid, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        refreshLayout.setOnRefreshListener(this);
        layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every other item takes one of the three columns.
                int viewType = gridAdapter.getItemViewType(position);
                // these two view types take the full row
                return (viewType == PaginatedAdapter.TYPE_LOADING || viewType == PaginatedAdapter.TYPE_HEADER) ? 3 : 1;
            }
        });
        list.setLayoutManager(layoutManager);
        gridAdapter.setOnLoadMoreListener(this);
        list.setAdapter(gridAdapter);
        // Each side is padded by a third of the screen width minus one, so the centred page gets
        // about a third and its neighbours show beside it; at 1080 px wide the padding is 359 px
        // each side.
        int pagerPadding = getResources().getDisplayMetrics().widthPixels / 3 - 1;
        pager.setPadding(pagerPadding, 0, pagerPadding, 0);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (genreList != null) {
                    // genrePagerAdapter exists only after initPager, which needs genreList, so
                    // this guard also protects the adapter call.
                    Genre genre = genrePagerAdapter.getGenre(pager.getCurrentItem());
                    gridTitle.setText(genre.name);
                }
                if (position == genrePagerAdapter.getCount() - 1)
                    arrowRight.setVisibility(View.GONE);
                else
                    arrowRight.setVisibility(View.VISIBLE);
                if (position == 0)
                    arrowLeft.setVisibility(View.GONE);
                else
                    arrowLeft.setVisibility(View.VISIBLE);
                // reload only on a new genre, or when the same genre is still showing nothing
                if (currentItem == position) {
                    // Returns unless the grid has no items and the empty view is showing.
                    if (!gridAdapter.isEmpty() || !empty)
                        return;
                }
                currentItem = position;
                onRefresh();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Because of the side padding, the centred page reaches the transformer at about
                // 1. Shifting by one and folding values above 2 back gives alpha 2/2 = 1 for it,
                // 1/2 for the neighbours at 0 and 2, and 0 for pages two steps right (3 becomes 4,
                // folded to 0).
                position = 1 + position;
                if (position >= 2f)
                    position = 4 - position;
                page.findViewById(R.id.photo).setAlpha(position / 2f);
            }
        });
        // After the view is recreated with the genre list restored, the new pager needs its
        // adapter again.
        if (genreList != null)
            initPager();
        gridTitle.getPaint().setFakeBoldText(true);
        setEmptyVisible(empty);
        ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
        // The banner is a quarter of the screen width tall, for example 270 px on a 1080 px
        // screen.
        layoutParams.height = getResources().getDisplayMetrics().widthPixels / 4;
        bannerView.requestLayout();
        updateInviteButtons();
        return rootView;
    }

    protected void setEmptyVisible(boolean empty) {
        this.empty = empty;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    protected void initPager() {
        genrePagerAdapter = new GenrePagerAdapter(genreList.list);
        pager.setAdapter(genrePagerAdapter);
        // Starts near the middle genre, for example page 2 of 7 (7 / 2 - 1).
        pager.setCurrentItem(genreList.list.length / 2 - 1);
        pager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Results for "GridVideos" reach this fragment only while it is started; onStop removes
        // both subscriptions.
        RequestManager.registerHandler("GridVideos", this);
        EventBus.getDefault().register(this);
        AnalyticsTracker.trackEvent("Main Screen");
    }

    @Override
    public void onStop() {
        super.onStop();
        RequestManager.unregisterHandler("GridVideos", this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A video request that finished while the fragment was stopped hands its held result to
        // the handler here.
        if (videoRequest != null && !videoRequest.isInFlight())
            videoRequest.deliverPending();
        // The banner and invite state are fetched again on every resume.
        loadBannerAndInvite();
    }

    @OnClick(R.id.btnInvite)
    public void referClicked() {
        Intent i = new Intent(getContext(), RewardActivity.class);
        // The extra value is the only difference between the invite and reward buttons.
        i.putExtra("rewardAction", 1);
        startActivity(i);
    }

    @OnClick(R.id.btnReward)
    public void rewardClicked() {
        Intent i = new Intent(getContext(), RewardActivity.class);
        i.putExtra("rewardAction", 2);
        startActivity(i);
    }

    @OnClick(R.id.banner)
    public void bannerClicked() {
        if (banner != null && banner.valid && !TextUtils.isEmpty(banner.targetUrl)) {
            String targetUrl = banner.targetUrl;
            // The invite target is handled in the app by posting a page event instead of opening a
            // browser.
            if (targetUrl.equals("http://app.example/invite"))
                EventBus.getDefault().post(new PageEvent(PageEvent.INVITE));
            else {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                // Without this check, startActivity would throw ActivityNotFoundException when no
                // app can open the URL.
                if (i.resolveActivity(getContext().getPackageManager()) != null) {
                    Intent chooser = Intent.createChooser(i, getString(R.string.openWith));
                    startActivity(chooser);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bound view fields are null after this, so nothing may touch them until onCreateView
        // binds again.
        unbinder.unbind();
    }

    @Override
    public void onLoadMore(boolean forceLoad) {
        // Until genres are known, a load request fetches the genre list (code 2) instead of
        // videos.
        if (genreList != null) {
            // Cancels the previous page request so pages of a previously selected genre do not get
            // appended to the new one.
            RequestManager.cancel(videoRequest);
            videoRequest = RequestManager.newRequest("GridVideos", 1);
            Genre genre = genrePagerAdapter.getGenre(pager.getCurrentItem());
            // Asks for ten videos per page after the stored cursor.
            retrofit2.Call<VideoList> call = ApiClient.getApi().getGenreVideos(genre.id, cursor, 10);
            videoRequest.setCall(call);
        } else
            RequestManager.<GenreList>newRequest("GridVideos", 2).setCall(ApiClient.getApi().getGenres(null));
    }

    void loadBannerAndInvite() {
        RequestBuilder<Result> bannerRequest = RequestManager.newRequest("GridVideos", 4);
        new ResultRequest(bannerRequest).execute();
        User user = UserSession.getUser();
        // The invite check runs only for a logged-in user and uses their phone number.
        if (user != null) {
            RequestBuilder<CheckInvite> inviteRequest = RequestManager.newRequest("GridVideos", 5);
            new CheckInviteCall(inviteRequest).checkInvite(user.phone);
        }
    }

    void bindBanner() {
        if (banner != null) {
            Picasso.with(getContext())
                    .load(banner.bannerUrl)
                    .into(bannerView);
            bannerView.setVisibility(View.VISIBLE);
        } else
            bannerView.setVisibility(View.GONE);
    }

    void updateInviteButtons() {
        boolean success = invite != null && invite.isSuccess();
        inviteButtonsRoot.setVisibility(success ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSuccess(String requestId, int requestCode, Object result, Object extras) {
        // 1: videos of a genre, 2: genre list, 3: bookmark, 4: banner, 5: invite info
        if (requestCode == 1) {
            VideoList videoList = (VideoList) result;
            gridAdapter.addAll(videoList.list);
            // A zero-sized page ends paging; the empty view shows only if the grid holds nothing
            // at all.
            if (videoList.isZero()) {
                gridAdapter.markEnded();
                if (gridAdapter.isEmpty())
                    setEmptyVisible(true);
            }
            cursor = videoList.cursor;
        } else if (requestCode == 2) {
            genreList = (GenreList) result;
            // Only the genre list is stored here; videos load through page selection in
            // onPageSelected.
            initPager();
        } else if (requestCode == 3)
            ((BookmarkEvent) extras).evaluateEvent(result, gridAdapter, getContext(), false);
        else if (requestCode == 4) {
            VasBanner gottenBanner = new VasBanner((Result) result);
            // A valid banner is shown and cached; an invalid one clears both the field and the
            // cache, which hides the view.
            if (gottenBanner.valid) {
                banner = gottenBanner;
                Dora.put("mainBanner", gottenBanner);
            } else {
                banner = null;
                Dora.remove(new String[]{"mainBanner"});
            }
            bindBanner();
        } else if (requestCode == 5) {
            CheckInvite gottenInvite = (CheckInvite) result;
            // Same rule as the banner: success caches the invite and shows the buttons, and
            // failure removes both.
            if (gottenInvite.isSuccess()) {
                invite = gottenInvite;
                Dora.put("inviteInfo", invite);
            } else {
                invite = null;
                Dora.remove(new String[]{"inviteInfo"});
            }
            updateInviteButtons();
        }
    }

    @Override
    public void onFailure(String requestId, int requestCode, Throwable t, Object extras) {
        // Any failure other than a bookmark only stops the adapter's progress. A failed genre
        // request leaves genreList null, so the next load asks for genres again.
        if (requestCode == 3)
            ((BookmarkEvent) extras).evaluateEvent(NetworkUtils.getConnectionErrorModel(), gridAdapter, getContext(), false);
        else
            gridAdapter.stopProgress();
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
        setEmptyVisible(false);
        // "0" restarts paging, so the next onLoadMore requests the first page of the current
        // genre.
        cursor = "0";
        gridAdapter.reload();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys saved here must match those read in restoreState; missing keys there fall back
        // to false and -1.
        gridAdapter.saveState(outState);
        outState.putParcelable("genreList", genreList);
        outState.putBoolean("empty", empty);
        outState.putInt("currentItem", currentItem);
    }

    private void restoreState(Bundle state) {
        if (state != null) {
            genreList = state.getParcelable("genreList");
            empty = state.getBoolean("empty", false);
            currentItem = state.getInt("currentItem", -1);
        }
    }

    /**
     * Selecting the genre already shown scrolls the grid to the top. From a first visible item
     * below 20 it animates; from further down, for example 50, it jumps straight there.
     */
    public void onEvent(Integer position) {
        int current = pager.getCurrentItem();
        if (position == current) {
            if (layoutManager.findFirstVisibleItemPosition() < 20)
                list.smoothScrollToPosition(0);
            else
                layoutManager.scrollToPosition(0);
        } else
            pager.setCurrentItem(position);
    }

    public void onEvent(BookmarkEvent event) {
        // Sent under request code 3, so its result returns to this fragment's onSuccess or
        // onFailure and is applied to the grid adapter.
        event.executeRequest("GridVideos", 3);
    }
}
