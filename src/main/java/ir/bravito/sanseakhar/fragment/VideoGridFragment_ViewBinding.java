/*
 * Binds VideoGridFragment's view fields and click handlers from an inflated layout, and undoes
 * this in unbind. The constructor looks up each required view by id and stores it into the
 * target's fields. It then attaches debouncing click listeners to the banner, invite and reward
 * views, which call bannerClicked, referClicked and rewardClicked. The three clickable views are
 * kept so unbind can detach their listeners after clearing every target field; a second unbind
 * throws.
 */
package ir.bravito.sanseakhar.fragment;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ir.bravito.sanseakhar.namayesh.R;

public class VideoGridFragment_ViewBinding<T extends VideoGridFragment> implements Unbinder {
    protected T target;

    /**
     * Kept only so unbind can remove these click listeners.
     */
    private View bannerClickView;
    private View inviteClickView;
    private View rewardClickView;

    public VideoGridFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", TextView.class);
        target.gridTitle = Utils.findRequiredViewAsType(source, R.id.gridTitle, "field 'gridTitle'", TextView.class);
        target.arrowRight = Utils.findRequiredViewAsType(source, R.id.arrowRight, "field 'arrowRight'", ImageView.class);
        target.arrowLeft = Utils.findRequiredViewAsType(source, R.id.arrowLeft, "field 'arrowLeft'", ImageView.class);
        // The banner is both a field and a click target, so it is found once, then cast for the
        // field and used as a plain view for the listener.
        View bannerView = Utils.findRequiredView(source, R.id.banner, "field 'bannerView' and method 'bannerClicked'");
        target.bannerView = Utils.castView(bannerView, R.id.banner, "field 'bannerView'", ImageView.class);
        bannerClickView = bannerView;
        // ButterKnife's debouncing listener drops a second click that arrives before the first has
        // been handled.
        bannerView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.bannerClicked();
            }
        });
        target.inviteButtonsRoot = Utils.findRequiredView(source, R.id.inviteButtonsRoot, "field 'inviteButtonsRoot'");

        // The invite and reward buttons have no fields in the fragment; only their click listeners
        // are bound.
        inviteClickView = Utils.findRequiredView(source, R.id.btnInvite, "method 'referClicked'");
        inviteClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.referClicked();
            }
        });

        rewardClickView = Utils.findRequiredView(source, R.id.btnReward, "method 'rewardClicked'");
        rewardClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.rewardClicked();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so a second call fails instead of clearing
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.refreshLayout = null;
        target.list = null;
        target.pager = null;
        target.emptyView = null;
        target.gridTitle = null;
        target.arrowRight = null;
        target.arrowLeft = null;
        target.bannerView = null;
        target.inviteButtonsRoot = null;

        // Removing the listeners stops the views from keeping a reference to the fragment through
        // the click callbacks.
        bannerClickView.setOnClickListener(null);
        bannerClickView = null;
        inviteClickView.setOnClickListener(null);
        inviteClickView = null;
        rewardClickView.setOnClickListener(null);
        rewardClickView = null;

        this.target = null;
    }
}
