/*
 * Shows one Video passed in the intent extra "video": a media area sized to the screen, plus
 * title, metadata, cover and bookmark state in portrait only. bindVideo fills the screen and runs
 * again on every configuration change, creating the VideoPresenter only once. Taps on the media
 * area, trailer button and bookmark drive the presenter or send a bookmark request, whose result
 * returns through onSuccess or onFailure under the "VideoInfo" handler tag registered between
 * onStart and onStop.
 */
package ir.bravito.sanseakhar.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import ir.rentarex.RequestManager;
import ir.rentarex.ResultHandler;
import ir.bravito.sanseakhar.api.UserSession;
import ir.bravito.sanseakhar.model.BookmarkEvent;
import ir.bravito.sanseakhar.model.Genre;
import ir.bravito.sanseakhar.model.Video;
import ir.bravito.sanseakhar.namayesh.R;
import ir.bravito.sanseakhar.presenter.VideoPresenter;
import ir.bravito.sanseakhar.util.AnalyticsTracker;
import ir.bravito.sanseakhar.util.DialogUtils;
import ir.bravito.sanseakhar.util.NetworkUtils;
import ir.bravito.sanseakhar.util.PersianNumberUtils;
import ir.bravito.sanseakhar.widget.PlayerControls;

public class VideoInfoActivity extends BaseActivity implements ResultHandler, PlayerControls.OnScreenButtonListener {

  @BindView(R.id.root) ScrollView root;
  @BindView(R.id.detailsRoot) LinearLayout detailsRoot;
  @BindView(R.id.mediaContainer) FrameLayout mediaContainer;
  @BindView(R.id.name) TextView name;
  @BindView(R.id.genre) TextView genre;
  @BindView(R.id.time) TextView time;
  @BindView(R.id.cover) ImageView cover;
  @BindView(R.id.director) TextView director;
  @BindView(R.id.artists) TextView artists;
  @BindView(R.id.awards) TextView awards;
  @BindView(R.id.description) TextView description;
  @BindView(R.id.btnTrailer) Button btnTrailer;
  @BindView(R.id.btnBookmark) ImageButton btnBookmark;
  VideoPresenter presenter;
  Video video;
  /**
   * Orientation as last read by bindVideo; onScreenClick flips it right after requesting the other
   * orientation.
   */
  boolean isLandscape = false;
  /**
   * True while the trailer is the selected source; playVideo and trailer choose between teaserPath
   * and videoPath by it.
   */
  boolean isTrailerPlaying = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_info);
    ButterKnife.bind(this);

    //noinspection ConstantConditions
    video = getIntent().getParcelableExtra("video");
    // Without a parcelable video there is nothing to show, so the activity closes and bindVideo
    // never runs.
    if (video == null) {
      finish();
    } else {
      bindVideo();
    }
  }

  protected void bindVideo() {
    isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

    DialogUtils.setStatusBarColor(this, Color.BLACK);
    updateMediaHeight();
    // Rotation calls bindVideo again, so the presenter is built only on the first bind and reused
    // afterwards.
    if (presenter == null) {
      presenter = new VideoPresenter(mediaContainer);
      presenter.setButtonClickListener(this);
    }

    // Landscape leaves only the media area; details are filled only in portrait, so they are
    // refreshed on each switch back.
    if (isLandscape) {
      detailsRoot.setVisibility(View.GONE);
    } else {
      detailsRoot.setVisibility(View.VISIBLE);

      name.setText(video.name);
      description.setText(video.description);

      // bookmarked?
      updateBookmarkIcon();

      // time
      if (video.durationMinutes == 0) {
        // A zero duration hides the time row instead of showing zero minutes.
        time.setVisibility(View.GONE);
      } else {
        time.setText(PersianNumberUtils.formatNumberWithLabel(video.durationMinutes, getString(R.string.minutes)));
        time.setVisibility(View.VISIBLE);
      }

      // genre
      Genre mGenre = video.getGenre();
      if (mGenre == null) {
        genre.setVisibility(View.GONE);
      } else {
        genre.setText(mGenre.name);
        genre.setVisibility(View.VISIBLE);
      }

      // director
      final String directorString = video.getDirector();
      if (directorString == null) {
        director.setVisibility(View.GONE);
      } else {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.directorIs)).append(' ');
        // start sits just past the label and its space and end adds the name's length, so only the
        // name is colored, e.g. a 10-character label plus space gives start 11 and a 6-character
        // name ends at 17.
        int start = builder.length();
        builder.append(directorString);
        int end = start + directorString.length();
        CharacterStyle cs = new CharacterStyle() {
          @Override public void updateDrawState(TextPaint tp) {
            // The accent color is looked up on each draw rather than stored.
            tp.setColor(ContextCompat.getColor(VideoInfoActivity.this, R.color.accent));
          }
        };
        builder.setSpan(cs, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        director.setText(builder);
        director.setVisibility(View.VISIBLE);
      }

      // artists
      final String artistsString = video.getArtists();
      if (artistsString == null) {
        artists.setVisibility(View.GONE);
      } else {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.artistsIs)).append(' ');
        // Same offsets as the director row, but the names are drawn in fake bold.
        int start = builder.length();
        builder.append(artistsString);
        int end = start + artistsString.length();
        CharacterStyle cs = new CharacterStyle() {
          @Override public void updateDrawState(TextPaint tp) {
            tp.setFakeBoldText(true);
          }
        };
        builder.setSpan(cs, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        artists.setText(builder);
        artists.setVisibility(View.VISIBLE);
      }

      // awards
      final String awardsString = video.getAwards();
      if (awardsString == null) {
        awards.setVisibility(View.GONE);
      } else {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.awards)).append(' ');
        // Same layout again: label, space, then the awards text in bold.
        int start = builder.length();
        builder.append(awardsString);
        int end = start + awardsString.length();
        CharacterStyle cs = new CharacterStyle() {
          @Override public void updateDrawState(TextPaint tp) {
            tp.setFakeBoldText(true);
          }
        };
        builder.setSpan(cs, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        awards.setText(builder);
        awards.setVisibility(View.VISIBLE);
      }

      // A null or empty teaserPath hides the trailer button.
      if (TextUtils.isEmpty(video.teaserPath)) btnTrailer.setVisibility(View.GONE);


      // The cover is requested at 100x130 dp converted to pixels.
      int width = UserSession.dpToPx(100);
      int height = UserSession.dpToPx(130);
      String coverUrl = PersianNumberUtils.buildImageUrl(video.coverPath, width, height);
      Picasso.with(this).load(coverUrl)
          .placeholder(R.color.coverBg)
          .into(cover);
    }
  }

  protected void updateMediaHeight() {
    boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    int width = getResources().getDisplayMetrics().widthPixels;
    ViewGroup.LayoutParams params = mediaContainer.getLayoutParams();
    if (isLandscape) {
      params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    } else {
      // Portrait height is 9/16 of the screen width; dividing first truncates, e.g. width 1080
      // gives 1080/16 = 67, then 603 rather than 607.
      params.height = (width / 16) * 9;
    }
    mediaContainer.setLayoutParams(params);
  }

  /**
   * Plays whichever source isTrailerPlaying currently selects.
   */
  @OnClick(R.id.mediaContainer) public void playVideo() {
    String trailerPath = video.teaserPath;
    String videoPath = video.videoPath;
    if (isTrailerPlaying) {
      presenter.playVideo(trailerPath);
    } else {
      presenter.playVideo(videoPath);
    }
  }

  @OnClick(R.id.btnTrailer) public void trailer() {

    String trailerPath = video.teaserPath;
    String videoPath = video.videoPath;

    // The player is reset before switching sources; the button text then names the other source,
    // and the flag flips last so it matches what is now playing.
    presenter.resetPlayer();
    if (isTrailerPlaying) {
      presenter.playVideo(videoPath);
      // button
      btnTrailer.setText(R.string.viewTrailer);
    } else {
      presenter.playVideo(trailerPath);
      btnTrailer.setText(R.string.playMovie);
    }
    // set to !
    isTrailerPlaying = !isTrailerPlaying;
  }

  @OnClick(R.id.btnBookmark) public void bookmarkClick() {
    // The event carries the state from before the toggle; the icon flips at once, before the
    // request is sent, and is redrawn again when onSuccess or onFailure runs.
    BookmarkEvent event =  new BookmarkEvent(video.hasBookmarked, 0, video.id);
    video.hasBookmarked = !video.hasBookmarked;
    updateBookmarkIcon();
    // The "VideoInfo" tag matches the handler registered in onStart, so a reply reaches this
    // activity only while it is between onStart and onStop.
    event.executeRequest("VideoInfo", 0);
  }

  protected void updateBookmarkIcon() {
    if(video.hasBookmarked) {
      btnBookmark.setImageResource(R.drawable.img_bookmark_on);
    } else {
      btnBookmark.setImageResource(R.drawable.img_bookmark_off);
    }
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    // Checks the orientation of the screen
    super.onConfigurationChanged(newConfig);
    // Rebinds so the details visibility and media height follow the new orientation.
    bindVideo();
  }

  @Override public void onScreenClick() {
    if (isLandscape) {
      // Requests the orientation opposite the tracked one; the field flips now and is read again
      // from the configuration on the next bindVideo.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    isLandscape = !isLandscape;
  }

  @Override protected void onStart() {
    super.onStart();
    RequestManager.registerHandler("VideoInfo", this);
    AnalyticsTracker.trackEvent("Video Info Screen");
  }

  @Override protected void onStop() {
    super.onStop();
    RequestManager.unregisterHandler("VideoInfo", this);
  }

  @Override public void onSuccess(String caller, int requestCode, Object result, Object extra) {
    // Every reply under this tag must carry a BookmarkEvent as extra, or this cast throws.
    BookmarkEvent event = (BookmarkEvent) extra;
    event.evaluateEvent(result, video, this);
    updateBookmarkIcon();
  }

  @Override public void onFailure(String caller, int requestCode, Throwable t, Object extra) {
    BookmarkEvent event = (BookmarkEvent) extra;
    // A failure is turned into a connection error model and goes through the same evaluation as a
    // success result.
    event.evaluateEvent(NetworkUtils.getConnectionErrorModel(), video, this);
    updateBookmarkIcon();
  }
}
