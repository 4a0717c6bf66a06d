/*
 * Fills VideoPresenter's two view fields from the source view and clears them on unbind. Each
 * lookup is required, so a missing id or a wrong view type fails at bind time.
 */
package ir.bravito.sanseakhar.presenter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.devbrackets.android.exomedia.ui.widget.EMVideoView;

import ir.bravito.sanseakhar.namayesh.R;

public class VideoPresenter_ViewBinding<T extends VideoPresenter> implements Unbinder {
    protected T target;

    public VideoPresenter_ViewBinding(T target, View source) {
        this.target = target;

        target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", EMVideoView.class);
        target.playIcon = Utils.findRequiredViewAsType(source, R.id.playIcon, "field 'playIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since the first one sets target to null at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.videoView = null;
        target.playIcon = null;

        this.target = null;
    }
}
