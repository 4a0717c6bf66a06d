/*
 * Wires ReferView by assigning its four view fields, then finds the verify and cancel buttons and
 * gives them debouncing click listeners that call handleClick. The buttons are kept in private
 * fields so that unbind can detach the listeners. unbind clears the fields and the listeners, and
 * a second call throws.
 */
package ir.bravito.sanseakhar.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ir.bravito.sanseakhar.namayesh.R;

public class ReferView_ViewBinding<T extends ReferView> implements Unbinder {

    protected T target;

    public ReferView_ViewBinding(T target, View source) {
        this.target = target;

        target.input = Utils.findRequiredViewAsType(source, R.id.charlo_input_code, "field 'input'", EditText.class);
        target.notice = Utils.findRequiredViewAsType(source, R.id.charlo_refer_notice, "field 'notice'", TextView.class);
        target.progressRoot = Utils.findRequiredView(source, R.id.charlo_progressRoot, "field 'progressRoot'");
        target.buttonsRoot = Utils.findRequiredView(source, R.id.charlo_buttonsRoot, "field 'buttonsRoot'");

        // The buttons are not fields of ReferView, so they are held in this binding.
        verifyButton = Utils.findRequiredView(source, R.id.charlo_btnVerify, "method 'handleClick'");
        verifyButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // castParam casts the clicked view to handleClick's parameter type, Button; a
                // non-Button view fails the cast.
                target.handleClick(Utils.castParam(view, "doClick", 0, "handleClick", 0));
            }
        });

        cancelButton = Utils.findRequiredView(source, R.id.charlo_btnCancel, "method 'handleClick'");
        cancelButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.handleClick(Utils.castParam(view, "doClick", 0, "handleClick", 0));
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Target is set to null at the end of unbind, so calling it twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.input = null;
        target.notice = null;
        target.progressRoot = null;
        target.buttonsRoot = null;

        // The anonymous listener captures target, so detaching it removes that reference from the
        // button.
        verifyButton.setOnClickListener(null);
        verifyButton = null;

        cancelButton.setOnClickListener(null);
        cancelButton = null;

        this.target = null;
    }

    private View verifyButton, cancelButton;
}
