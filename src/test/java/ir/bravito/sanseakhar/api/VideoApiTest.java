/*
 * Exercises ApiService against the stub server through RequestManager, the route the screens use.
 * It covers listing genres, cursor paging of a genre's videos, search, per-user bookmarks, and
 * BookmarkEvent reconciling a row's bookmark flag with the server's answer. Each test signs in its
 * own phone first, so bookmarks from one test don't show up in another. Every answer reaches one
 * Recorder registered under "Api", and tests find answers by counting them in the order they were
 * sent.
 */
package ir.bravito.sanseakhar.api;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import ir.bravito.sanseakhar.adapter.PaginatedAdapter;
import ir.bravito.sanseakhar.model.BaseModel;
import ir.bravito.sanseakhar.model.BookmarkEvent;
import ir.bravito.sanseakhar.model.Genre;
import ir.bravito.sanseakhar.model.GenreList;
import ir.bravito.sanseakhar.model.Video;
import ir.bravito.sanseakhar.model.VideoList;
import ir.rentarex.Recorder;
import ir.rentarex.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import stubserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoApiTest {
    /**
     * Its list of answers only grows during a test, and call() uses that size to find the next
     * answer.
     */
    private final Recorder handler = new Recorder();
    private ApiService api;

    @Before
    public void setUp() {
        TestServer.get();
        api = ApiClient.getApi();
        // tearDown unregisters it, so no recorder from an earlier test stays under this id.
        RequestManager.registerHandler("Api", handler);
    }

    @After
    public void tearDown() {
        RequestManager.unregisterHandler("Api", handler);
    }

    /** Sends the call through RequestManager as the screens do and returns its answer. */
    @SuppressWarnings("unchecked")
    private <T> T call(Call<T> call) {
        // The request code is arbitrary. Waiting for one more answer than is already recorded
        // picks out this call's answer, which holds only while calls run one after another. Slot 2
        // holds the result.
        RequestManager.<T>newRequest("Api", 1).setCall(call);
        return (T) handler.await(handler.got.size() + 1)[2];
    }

    @Test
    public void genresAndAGenresVideosPageByCursor() {
        Recorder.signIn("09123000001");
        GenreList genres = call(api.getGenres(null));
        assertTrue(genres.list.length >= 3);
        Genre genre = genres.list[0];

        // Paging starts at cursor "0" with a page size of 10. The first page is full and not the
        // last, and the cursor it returns fetches the remainder, which is marked as the last page.
        VideoList first = call(api.getGenreVideos(genre.id, "0", 10));
        assertEquals(10, first.list.length);
        assertFalse(first.isZero());
        VideoList last = call(api.getGenreVideos(genre.id, first.cursor, 10));
        assertTrue(last.isZero());
        // Across both pages every video belongs to the genre and no id repeats, because Set.add
        // returns false on a duplicate.
        Set<Long> ids = new HashSet<>();
        for (VideoList page : new VideoList[]{first, last}) {
            for (Video video : page.list) {
                assertEquals(genre.id, video.getGenre().id);
                assertTrue(ids.add(video.id));
            }
        }
    }

    @Test
    public void searchMatchesNames() {
        Recorder.signIn("09123000002");
        // The lower-case query finds "The Long Road", so matching ignores case; the results fit on
        // one final page.
        VideoList found = call(api.searchVideos("road", "0"));
        assertEquals("The Long Road", found.list[0].name);
        assertTrue(found.isZero());
        assertEquals(0, call(api.searchVideos("no such film", "0")).list.length);
    }

    @Test
    public void bookmarksArePerUserAndPageInMyVideos() {
        Recorder.signIn("09123000003");
        // Bookmarks ids 1 to 11, one more than a page holds, so My Videos spans two pages.
        for (long id = 1; id <= 11; id++) {
            assertTrue(call(api.addBookmark(id)).success);
        }
        // Bookmarking an id a second time comes back as an unsuccessful answer carrying a message,
        // not as an error code.
        BaseModel again = call(api.addBookmark(5));
        assertFalse(again.success);
        assertFalse(again.localizedMessage.isEmpty());

        VideoList first = call(api.getMyVideos("0"));
        assertEquals(10, first.list.length);
        // The newest bookmark comes first: id 11 was added last, heads the first page and has
        // hasBookmarked set.
        assertEquals(11, first.list[0].id);
        assertTrue(first.list[0].hasBookmarked);
        VideoList last = call(api.getMyVideos(first.cursor));
        assertEquals(1, last.list.length);
        assertTrue(last.isZero());

        // Another phone sees none of these bookmarks; switching back shows the first user's list
        // again.
        Recorder.signIn("09123000004");
        assertEquals(0, call(api.getMyVideos("0")).list.length);

        Recorder.signIn("09123000003");
        // Removing succeeds once and fails when repeated. Afterwards id 10 heads the list.
        assertTrue(call(api.removeBookmark(11)).success);
        assertFalse(call(api.removeBookmark(11)).success);
        assertEquals(10, call(api.getMyVideos("0")).list[0].id);
    }

    @Test
    public void bookmarkEventKeepsTheToggleOrRestoresIt() {
        Recorder.signIn("09123000005");
        Video video = call(api.getGenreVideos(2, "0", 10)).list[0];
        // The adapter holds only this video, at position 0, which is where the events below look
        // for it.
        PaginatedAdapter<Video, RecyclerView.ViewHolder> adapter = new PaginatedAdapter<Video, RecyclerView.ViewHolder>(null) {
            @Override
            public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            }
        };
        adapter.addAll(new Video[]{video});

        // As a row does: the event keeps the former state and the flag flips at once.
        BookmarkEvent event = new BookmarkEvent(video.hasBookmarked, 0, video.id);
        video.hasBookmarked = true;
        // Uses request code 3, and the extras slot carries the event itself. await(2) waits for
        // the second answer, since the genre page was the first.
        event.executeRequest("Api", 3);
        Object[] answer = handler.await(2);
        assertSame(event, answer[3]);
        // The server accepted, so newState keeps the toggled value, the flag stays true, and the
        // success toast appears.
        event.evaluateEvent(answer[2], adapter, RuntimeEnvironment.getApplication(), false);
        assertTrue(event.newState);
        assertTrue(video.hasBookmarked);
        assertEquals("Bookmarked", ShadowToast.getTextOfLatestToast());

        // A toggle the server refuses puts the former state back and shows its message.
        BookmarkEvent stale = new BookmarkEvent(false, 0, video.id);
        stale.executeRequest("Api", 3);
        stale.evaluateEvent(handler.await(3)[2], adapter, RuntimeEnvironment.getApplication(), false);
        assertFalse(stale.newState);
        assertFalse(video.hasBookmarked);
        assertEquals("This video is already bookmarked.", ShadowToast.getTextOfLatestToast());

        // Another video now at the position is left alone.
        BaseModel failed = new BaseModel();
        new BookmarkEvent(true, 0, video.id + 1).evaluateEvent(failed, adapter, RuntimeEnvironment.getApplication(), false);
        assertFalse(video.hasBookmarked);
    }
}
