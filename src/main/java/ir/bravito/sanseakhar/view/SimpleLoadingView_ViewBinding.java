/*
 * Assigns SimpleLoadingView's four bound views from the source and sets them to null on unbind.
 * Each lookup is required, so a missing id fails at bind time.
 */
package ir.bravito.sanseakhar.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.bravito.sanseakhar.namayesh.R;

public class SimpleLoadingView_ViewBinding<T extends SimpleLoadingView> implements Unbinder {
    protected T target;

    public SimpleLoadingView_ViewBinding(T target, View source) {
        this.target = target;

        // root and progressRoot stay plain Views, while the two notices are cast to TextView.
        target.progressRoot = Utils.findRequiredView(source, R.id.footerProgressRoot, "field 'progressRoot'");
        target.reloadNotice = Utils.findRequiredViewAsType(source, R.id.footerReloadNotice, "field 'reloadNotice'", TextView.class);
        target.loadingNotice = Utils.findRequiredViewAsType(source, R.id.footerLoadingNotice, "field 'loadingNotice'", TextView.class);
        target.root = Utils.findRequiredView(source, R.id.loadingRoot, "field 'root'");
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Target is set to null at the end of unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.progressRoot = null;
        target.reloadNotice = null;
        target.loadingNotice = null;
        target.root = null;

        this.target = null;
    }
}
