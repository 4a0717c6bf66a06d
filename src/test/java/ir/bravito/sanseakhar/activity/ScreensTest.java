/*
 * Tests the launcher and video screens against the shared local server: page switching and the
 * Invite overlay, genre paging with its loading row, the My Videos list, the search delay and
 * close, the video info player, and bookmark icons that follow the server's answer. Every activity
 * is opened through Screens so that tearDown can stop it. Most waits use TestServer.await because
 * answers arrive asynchronously, while idle and click drain the main looper for posted work.
 * bookmarked() reads the user's bookmarks straight from the API for cross-checks.
 */
package ir.bravito.sanseakhar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.EMVideoView;

import de.greenrobot.event.EventBus;

import ir.bravito.sanseakhar.adapter.PaginatedAdapter;
import ir.bravito.sanseakhar.api.ApiClient;
import ir.bravito.sanseakhar.fragment.AboutFragment;
import ir.bravito.sanseakhar.fragment.MyVideosFragment;
import ir.bravito.sanseakhar.fragment.VideoGridFragment;
import ir.bravito.sanseakhar.model.BookmarkEvent;
import ir.bravito.sanseakhar.model.PageEvent;
import ir.bravito.sanseakhar.model.Video;
import ir.bravito.sanseakhar.namayesh.R;
import ir.rentarex.Recorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import stubserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ir.bravito.sanseakhar.activity.Screens.click;
import static ir.bravito.sanseakhar.activity.Screens.idle;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Screens screens = new Screens();

    @Before
    public void setUp() {
        TestServer.get();
    }

    @After
    public void tearDown() {
        screens.close();
    }

    /**
     * The count includes the loading row while a next page is pending.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** Opens the launcher for a signed-in user and waits for the first genre's videos. */
    private MainActivity launch(String phone, int videos) {
        Recorder.signIn(phone);
        MainActivity main = screens.open(MainActivity.class, null);
        // Every launch in this class passes 2, the number of items the first genre's grid is
        // expected to reach.
        TestServer.await(() -> count(main.findViewById(R.id.list)) == videos);
        return main;
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls first because RecyclerView binds holders only for rows on screen; idle lets
        // layout run, so the holder exists, and binding a loading row also triggers its page
        // request.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int bookmarked() throws Exception {
        // Synchronously calls getMyVideos with "0" and counts the returned list.
        return ApiClient.getApi().getMyVideos("0").execute().body().list.length;
    }

    @Test
    public void launcherSwitchesPagesOpensSearchAndLaysTheInviteOver() {
        MainActivity main = launch("09125000001", 2);
        FragmentManager fragments = main.getSupportFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.container) instanceof VideoGridFragment);
        click(main, R.id.tabMyVideos);
        assertTrue(fragments.findFragmentById(R.id.container) instanceof MyVideosFragment);
        assertTrue(main.findViewById(R.id.tabMyVideos).isSelected());
        // Page events posted on the default EventBus switch the container; index 2 shows
        // AboutFragment and clears the My Videos tab selection.
        EventBus.getDefault().post(new PageEvent(2));
        idle();
        assertTrue(fragments.findFragmentById(R.id.container) instanceof AboutFragment);
        assertFalse(main.findViewById(R.id.tabMyVideos).isSelected());

        // INVITE adds a fragment tagged Invite over the current page; its action button removes it
        // and leaves AboutFragment underneath.
        EventBus.getDefault().post(new PageEvent(PageEvent.INVITE));
        idle();
        View invite = fragments.findFragmentByTag("Invite").getView();
        assertEquals(View.VISIBLE, invite.findViewById(R.id.btnAction).getVisibility());
        invite.findViewById(R.id.btnAction).performClick();
        idle();
        assertNull(fragments.findFragmentByTag("Invite"));
        assertTrue(fragments.findFragmentById(R.id.container) instanceof AboutFragment);

        click(main, R.id.btnSearch);
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void genreGridLoadsTheChosenGenrePageByPageAndReloads() {
        MainActivity main = launch("09125000002", 2);
        ViewPager pager = main.findViewById(R.id.pager);
        RecyclerView list = main.findViewById(R.id.list);
        TextView title = main.findViewById(R.id.gridTitle);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Documentary", title.getText().toString());
        // Genre 1 is chosen first and then genre 0, ending on Drama at index 0, so the left arrow
        // is hidden.
        for (int genre : new int[]{1, 0}) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                // Pager children are matched by their tag, the genre index, and the matching one
                // is clicked.
                if (pager.getChildAt(i).getTag().equals(genre)) {
                    pager.getChildAt(i).performClick();
                }
            }
            idle();
            if (genre == 1) {
                // Comedy's four videos, before the next genre is chosen.
                TestServer.await(() -> count(list) == 4);
            }
        }
        assertEquals("Drama", title.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.arrowLeft).getVisibility());
        // Ten videos and the loading row, which asks for the next page once it shows.
        TestServer.await(() -> count(list) == 11);
        assertEquals(PaginatedAdapter.TYPE_LOADING, list.getAdapter().getItemViewType(10));
        // Binding row 10, the loading row, requests page two; the wait ends at 12 items whose last
        // is a video row, so no loading row remains.
        row(list, 10);
        TestServer.await(() -> count(list) == 12 && list.getAdapter().getItemViewType(11) == 0);

        VideoGridFragment grid = (VideoGridFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // onRefresh clears the list down to a single loading row and loads again from the start.
        grid.onRefresh();
        assertEquals(1, count(list));
        // A bookmark answer that finds the loading row at its position leaves it alone.
        grid.onFailure("GridVideos", 3, new IOException(), new BookmarkEvent(false, 0, 1));
        // The refreshed first page still arrives: ten videos plus the loading row.
        TestServer.await(() -> count(list) == 11);
    }

    @Test
    public void myVideosPagesBookmarksDropsAnUnmarkedRowAndShowsEmpty() throws Exception {
        Recorder.signIn("09125000003");
        // Eleven bookmarks are more than a page of ten, so My Videos first shows ten rows and a
        // loading row.
        for (long id = 1; id <= 11; id++) {
            ApiClient.getApi().addBookmark(id).execute();
        }
        MainActivity main = launch("09125000003", 2);
        click(main, R.id.tabMyVideos);
        RecyclerView list = main.findViewById(R.id.list);
        TestServer.await(() -> count(list) == 11);
        assertEquals(1, list.getItemDecorationCount());
        row(list, 10);
        // Once row 10 binds, the next page replaces the loading row, leaving 11 videos and no
        // loading row.
        TestServer.await(() -> list.getAdapter().getItemViewType(10) == 0);
        assertEquals(11, count(list));

        // Unmarking drops the row from the list at once, before the server answers; the server's
        // count then falls to 10.
        row(list, 0).findViewById(R.id.btnBookmark).performClick();
        assertEquals(10, count(list));
        TestServer.await(() -> {
            try {
                return bookmarked() == 10;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // A user with no bookmarks sees the empty view and an empty list.
        MainActivity other = launch("09125000004", 2);
        click(other, R.id.tabMyVideos);
        TestServer.await(() -> other.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals(0, count(other.findViewById(R.id.list)));
    }

    @Test
    public void searchWaitsForTheLastTermClearsShortOnesAndClosesInTwoTaps() {
        Recorder.signIn("09125000005");
        SearchActivity search = screens.open(SearchActivity.class, null);
        EditText input = search.findViewById(R.id.inputTerm);
        RecyclerView list = search.findViewById(R.id.list);
        // Each new term restarts the wait: 600 ms after "ro" the term is replaced, 600 ms after
        // "road" nothing has loaded yet, and 100 ms more lets the search run, so it fires between
        // 600 and 700 ms after the last change.
        input.setText("ro");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        input.setText("road");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, count(list));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestServer.await(() -> count(list) == 1 && list.getAdapter().getItemViewType(0) != PaginatedAdapter.TYPE_LOADING);
        assertEquals("The Long Road", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());

        // A one-letter term clears the results without a search.
        input.setText("r");
        idle();
        assertEquals(0, count(list));

        // The first close tap only clears the input; the second one finishes the activity.
        click(search, R.id.btnClose);
        assertEquals("", input.getText().toString());
        assertFalse(search.isFinishing());
        click(search, R.id.btnClose);
        assertTrue(search.isFinishing());
    }

    /** Opens the first Documentary video from the grid. */
    private VideoInfoActivity openInfo(String phone) {
        MainActivity main = launch(phone, 2);
        // Tapping the first row starts VideoInfoActivity with the video as an extra, and that
        // intent is then built through Screens.
        row(main.findViewById(R.id.list), 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return screens.open(VideoInfoActivity.class, intent);
    }

    @Test
    public void videoInfoShowsTheDetailsAndSwitchesThePlayer() {
        VideoInfoActivity info = openInfo("09125000006");
        // The parcelled video supplies the URIs the player is expected to use.
        Video video = info.getIntent().getParcelableExtra("video");
        assertEquals("Desert Life", ((TextView) info.findViewById(R.id.name)).getText().toString());
        assertEquals("Documentary", ((TextView) info.findViewById(R.id.genre)).getText().toString());
        assertEquals("Director: Reza Ahmadi", ((TextView) info.findViewById(R.id.director)).getText().toString());
        assertEquals("Cast: Hamed Saberi", ((TextView) info.findViewById(R.id.artists)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.awards).getVisibility());

        EMVideoView player = info.findViewById(R.id.videoView);
        // Tapping the media area hides the play icon, shows the player and plays videoPath;
        // btnTrailer then switches to teaserPath and relabels itself.
        click(info, R.id.mediaContainer);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.playIcon).getVisibility());
        assertEquals(video.videoPath, player.getVideoUri().toString());
        assertTrue(player.isPlaying());
        click(info, R.id.btnTrailer);
        assertEquals(video.teaserPath, player.getVideoUri().toString());
        assertEquals("Play the film", ((TextView) info.findViewById(R.id.btnTrailer)).getText().toString());

        // btnScreen toggles the requested orientation between landscape and portrait.
        click(info, R.id.btnScreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.getRequestedOrientation());
        click(info, R.id.btnScreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, info.getRequestedOrientation());
    }

    private static int icon(Activity activity) {
        // Reads which drawable resource the bookmark button's image was created from.
        return shadowOf(((ImageButton) activity.findViewById(R.id.btnBookmark)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bookmarksFollowTheAnswerAndFallBackOnRefusalOrFailure() throws Exception {
        MainActivity main = launch("09125000007", 2);
        ImageButton mark = row(main.findViewById(R.id.list), 0).findViewById(R.id.btnBookmark);
        // The icon flips before the answer arrives; the toast then confirms, and the server holds
        // one bookmark.
        mark.performClick();
        assertEquals(R.drawable.img_bookmark_on, shadowOf(mark.getDrawable()).getCreatedFromResId());
        TestServer.await(() -> "Bookmarked".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, bookmarked());

        // The info screen opened from the same grid holds a stale flag: the server refuses.
        VideoInfoActivity info = openInfo("09125000007");
        // With the flag forced to false, the click tries to add a bookmark the server already has.
        info.video.hasBookmarked = false;
        info.updateBookmarkIcon();
        // Not idled: the refusal must not arrive before the flipped icon is seen.
        info.findViewById(R.id.btnBookmark).performClick();
        assertEquals(R.drawable.img_bookmark_on, icon(info));
        TestServer.await(() -> "This video is already bookmarked.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the icon returns to the state it had before the click.
        assertEquals(R.drawable.img_bookmark_off, icon(info));

        // A video the server doesn't know fails the request: the flag comes back as well.
        info.video.id = 999;
        click(info, R.id.btnBookmark);
        TestServer.await(() -> ShadowToast.getTextOfLatestToast().startsWith("Could not reach"));
        assertEquals(R.drawable.img_bookmark_off, icon(info));
        // Neither the refusal nor the failed request added a bookmark.
        assertEquals(1, bookmarked());
    }
}
