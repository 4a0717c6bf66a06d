/*
 * Drives an inline video player inside a container. ButterKnife supplies the bound views, and the
 * presenter registers itself as the view's completion, error and prepared listener. playVideo
 * shows the player and sets the URI, onPrepared starts playback, and completion or an error calls
 * resetPlayer, which stops playback and shows the play icon again.
 */
package ir.bravito.sanseakhar.presenter;

import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;

import ir.bravito.sanseakhar.namayesh.R;
import ir.bravito.sanseakhar.widget.PlayerControls;

public class VideoPresenter implements OnCompletionListener, OnErrorListener, OnPreparedListener {
    @BindView(R.id.videoView)
    EMVideoView videoView;
    @BindView(R.id.playIcon)
    ImageView playIcon;
    FrameLayout container;
    PlayerControls controls;

    public VideoPresenter(FrameLayout container) {
        this.container = container;
        // Binding must come first, because videoView stays null until it is bound and the lines
        // below use it.
        ButterKnife.bind(this, container);

        controls = new PlayerControls(container.getContext());
        controls.setPlayPauseImages(R.drawable.img_video_play, R.drawable.img_video_pause);
        videoView.setControls(controls);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
    }

    public void playVideo(String path) {
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(path));
        // The play icon hides while the player is visible; resetPlayer reverses both.
        playIcon.setVisibility(View.GONE);
    }

    public void resetPlayer() {
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);
        playIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCompletion() {
        resetPlayer();
    }

    @Override
    public boolean onError() {
        // The toast needs the view's context, so it is skipped when videoView is null.
        if (videoView != null) {
            Toast.makeText(videoView.getContext(), R.string.playError, Toast.LENGTH_SHORT).show();
        }
        resetPlayer();
        // Returning true marks the error as handled by this listener.
        return true;
    }

    @Override
    public void onPrepared() {
        videoView.start();
    }

    public void setButtonClickListener(PlayerControls.OnScreenButtonListener listener) {
        controls.setButtonClick(listener);
    }
}
