/*
 * Binds VideoInfoActivity's thirteen view fields from the given source and wires taps on the media
 * container, trailer button and bookmark button to playVideo, trailer and bookmarkClick. Each
 * lookup fails when a required view is missing or has the wrong type. The three clicked views are
 * also held here, so unbind can clear the target's fields first and then detach their listeners. A
 * binding can be released only once.
 */
package ir.bravito.sanseakhar.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ir.bravito.sanseakhar.namayesh.R;

public class VideoInfoActivity_ViewBinding<T extends VideoInfoActivity> implements Unbinder {

  /**
   * Non-null from construction until unbind; unbind uses null to spot a repeated call.
   */
  protected T target;

  /**
   * Kept apart from target.mediaContainer so its listener can be removed after that field is
   * nulled.
   */
  private View mediaContainerView;

  private View trailerView;

  private View bookmarkView;

  public VideoInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ScrollView.class);
    target.detailsRoot = Utils.findRequiredViewAsType(source, R.id.detailsRoot, "field 'detailsRoot'", LinearLayout.class);
    View view;
    // mediaContainer is both a field and a click target, so it is found once as a View and cast
    // for the field.
    view = Utils.findRequiredView(source, R.id.mediaContainer, "field 'mediaContainer' and method 'playVideo'");
    target.mediaContainer = Utils.castView(view, R.id.mediaContainer, "field 'mediaContainer'", FrameLayout.class);
    this.mediaContainerView = view;
    // Debounced so rapid repeated taps on the media area are not delivered as separate playVideo
    // calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playVideo();
      }
    });
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.genre = Utils.findRequiredViewAsType(source, R.id.genre, "field 'genre'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.director = Utils.findRequiredViewAsType(source, R.id.director, "field 'director'", TextView.class);
    target.artists = Utils.findRequiredViewAsType(source, R.id.artists, "field 'artists'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnTrailer, "field 'btnTrailer' and method 'trailer'");
    target.btnTrailer = Utils.castView(view, R.id.btnTrailer, "field 'btnTrailer'", Button.class);
    this.trailerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.trailer();
      }
    });
    // Taps reach bookmarkClick through a debounced listener, which limits rapid double toggles.
    view = Utils.findRequiredView(source, R.id.btnBookmark, "field 'btnBookmark' and method 'bookmarkClick'");
    target.btnBookmark = Utils.castView(view, R.id.btnBookmark, "field 'btnBookmark'", ImageButton.class);
    this.bookmarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bookmarkClick();
      }
    });
    // awards is bound last; the order of lookups does not matter since each reads the same source.
    target.awards = Utils.findRequiredViewAsType(source, R.id.awards, "field 'awards'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws rather than touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.root = null;
    target.detailsRoot = null;
    target.mediaContainer = null;
    target.name = null;
    target.genre = null;
    target.time = null;
    target.cover = null;
    target.director = null;
    target.artists = null;
    target.description = null;
    target.btnTrailer = null;
    target.btnBookmark = null;
    target.awards = null;

    this.mediaContainerView.setOnClickListener(null);
    this.mediaContainerView = null;
    this.trailerView.setOnClickListener(null);
    this.trailerView = null;
    this.bookmarkView.setOnClickListener(null);
    this.bookmarkView = null;

    // Cleared last so the check above catches any later unbind.
    this.target = null;
  }
}
