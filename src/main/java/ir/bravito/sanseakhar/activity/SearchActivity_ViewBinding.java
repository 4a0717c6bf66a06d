/*
 * Binds SearchActivity's inputTerm field and routes taps on btnClose to close(), keeping the close
 * view so unbind can detach its listener after the field is cleared.
 */
package ir.bravito.sanseakhar.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ir.bravito.sanseakhar.namayesh.R;

public class SearchActivity_ViewBinding<T extends SearchActivity> implements Unbinder {

  protected T target;

  private View closeView;

  public SearchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.inputTerm = Utils.findRequiredViewAsType(source, R.id.inputTerm, "field 'inputTerm'", EditText.class);
    View view;
    // btnClose has no field in the activity, so the view is held only here, for the listener.
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'close'");
    this.closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A released binding rejects a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.inputTerm = null;

    this.closeView.setOnClickListener(null);
    this.closeView = null;

    this.target = null;
  }
}
