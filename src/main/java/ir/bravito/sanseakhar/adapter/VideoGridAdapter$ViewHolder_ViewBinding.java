package ir.bravito.sanseakhar.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.bravito.sanseakhar.namayesh.R;

/**
 * Looks up the grid holder's cover, name and bookmark views by id and assigns them to its fields.
 * findRequiredViewAsType fails when a view is absent or has the wrong type. unbind nulls those
 * fields and the stored target, so a second call throws IllegalStateException.
 */
public class VideoGridAdapter$ViewHolder_ViewBinding<T extends VideoGridAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public VideoGridAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.btnBookmark = Utils.findRequiredViewAsType(source, R.id.btnBookmark, "field 'btnBookmark'", ImageButton.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cover = null;
    target.name = null;
    target.btnBookmark = null;

    this.target = null;
  }
}
