package ir.bravito.sanseakhar.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.bravito.sanseakhar.namayesh.R;

/**
 * Looks up the row holder's five views by id and assigns them to its fields.
 * findRequiredViewAsType fails when a view is missing or has the wrong type. unbind clears all
 * five fields and the stored target; calling it again throws IllegalStateException because the
 * target is then null.
 */
public class VideoRowAdapter$ViewHolder_ViewBinding<T extends VideoRowAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public VideoRowAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.genre = Utils.findRequiredViewAsType(source, R.id.genre, "field 'genre'", TextView.class);
    target.director = Utils.findRequiredViewAsType(source, R.id.director, "field 'director'", TextView.class);
    target.btnBookmark = Utils.findRequiredViewAsType(source, R.id.btnBookmark, "field 'btnBookmark'", ImageButton.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cover = null;
    target.name = null;
    target.genre = null;
    target.director = null;
    target.btnBookmark = null;

    this.target = null;
  }
}
