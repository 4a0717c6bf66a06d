/*
 * Assigns MyVideosFragment's refreshLayout, list and emptyView from its inflated layout and clears
 * them on unbind. Unlike the AboutFragment binding, it attaches no listeners.
 */
package ir.bravito.sanseakhar.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.bravito.sanseakhar.namayesh.R;

public class MyVideosFragment_ViewBinding<T extends MyVideosFragment> implements Unbinder {
  protected T target;

  public MyVideosFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the layout has no view with that id or the view has another type.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.refreshLayout = null;
    target.list = null;
    target.emptyView = null;

    this.target = null;
  }
}
