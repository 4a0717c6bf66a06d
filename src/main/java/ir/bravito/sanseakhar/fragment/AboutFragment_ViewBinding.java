/*
 * Connects AboutFragment's bound fields to the views of its inflated layout and sends btnAction
 * clicks to actionClicked. On unbind it clears the fields and the listener.
 */
package ir.bravito.sanseakhar.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ir.bravito.sanseakhar.namayesh.R;
import ir.bravito.sanseakhar.view.SimpleLoadingView;

public class AboutFragment_ViewBinding<T extends AboutFragment> implements Unbinder {

  protected T target;

  private View btnActionView;

  public AboutFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the field when the layout lacks the id or
    // the view has another type.
    target.notice = Utils.findRequiredViewAsType(source, R.id.notice, "field 'notice'", TextView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", SimpleLoadingView.class);
    view = Utils.findRequiredView(source, R.id.btnAction, "field 'btnAction' and method 'actionClicked'");
    target.btnAction = Utils.castView(view, R.id.btnAction, "field 'btnAction'", Button.class);
    // Kept so unbind can detach the click listener after the target's field is cleared.
    btnActionView = view;
    // The debouncing listener ignores clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.notice = null;
    target.loading = null;
    target.btnAction = null;

    btnActionView.setOnClickListener(null);
    btnActionView = null;

    this.target = null;
  }
}
