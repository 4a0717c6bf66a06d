/*
 * Binds the reward screen's views into fields of a RewardActivity, wires three buttons to its
 * methods, and undoes all of it in unbind. The constructor looks up each view under the given
 * source by id, failing when a required view is absent or of the wrong type, and also resolves one
 * theme color into the target. The three clicked views are kept in this object's own fields so
 * unbind can detach their listeners after the target's fields are cleared. unbind may run only
 * once per binding.
 */
package ir.bravito.sanseakhar.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ir.bravito.sanseakhar.namayesh.R;
import ir.bravito.sanseakhar.view.SimpleLoadingView;

public class RewardActivity_ViewBinding<T extends RewardActivity> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the binding as already released.
   */
  protected T target;

  /**
   * Holds the view behind btnGoReward apart from the target field, so its listener can still be
   * removed after target.btnGoReward is nulled.
   */
  private View goRewardView;

  private View goInviteView;

  private View inviteFriendsView;

  public RewardActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.currentScore = Utils.findRequiredViewAsType(source, R.id.currentScore, "field 'currentScore'", TextView.class);
    target.totalScore = Utils.findRequiredViewAsType(source, R.id.totalScore, "field 'totalScore'", TextView.class);
    target.rank = Utils.findRequiredViewAsType(source, R.id.rank, "field 'rank'", TextView.class);
    target.invited = Utils.findRequiredViewAsType(source, R.id.invited, "field 'invited'", TextView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.statsRoot = Utils.findRequiredView(source, R.id.statsRoot, "field 'statsRoot'");
    target.rewardRoot = Utils.findRequiredView(source, R.id.rewardRoot, "field 'rewardRoot'");
    View view;
    // The same view feeds both the field and the click handler, so it is looked up once as a plain
    // View and then cast.
    view = Utils.findRequiredView(source, R.id.btnGoReward, "field 'btnGoReward' and method 'getReward'");
    target.btnGoReward = Utils.castView(view, R.id.btnGoReward, "field 'btnGoReward'", Button.class);
    this.goRewardView = view;
    // DebouncingOnClickListener drops taps that arrive in rapid succession, so one double tap does
    // not run getReward twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getReward();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnGoInvite, "field 'btnGoInvite' and method 'inviteFriends'");
    target.btnGoInvite = Utils.castView(view, R.id.btnGoInvite, "field 'btnGoInvite'", Button.class);
    this.goInviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inviteFriends();
      }
    });
    target.rewardButtonRoot = Utils.findRequiredView(source, R.id.rewardButtonRoot, "field 'rewardButtonRoot'");
    view = Utils.findRequiredView(source, R.id.btnInviteFriends, "field 'btnInviteFriends' and method 'shareInviteLink'");
    target.btnInviteFriends = Utils.castView(view, R.id.btnInviteFriends, "field 'btnInviteFriends'", Button.class);
    this.inviteFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareInviteLink();
      }
    });
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", SimpleLoadingView.class);
    target.friendsIndicator = Utils.findRequiredViewAsType(source, R.id.friends_reward_indicator, "field 'friendsIndicator'", ImageView.class);
    target.rankIndicator = Utils.findRequiredViewAsType(source, R.id.rank_reward_indicator, "field 'rankIndicator'", ImageView.class);
    target.scoreIndicator = Utils.findRequiredViewAsType(source, R.id.score_reward_indicator, "field 'scoreIndicator'", ImageView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // Reads charlo_green through the source view's own context and theme, so overlayColor follows
    // the theme that view uses.
    target.overlayColor = Utils.getColor(res, context.getTheme(), R.color.charlo_green);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.currentScore = null;
    target.totalScore = null;
    target.rank = null;
    target.invited = null;
    target.pager = null;
    target.statsRoot = null;
    target.rewardRoot = null;
    target.btnGoReward = null;
    target.btnGoInvite = null;
    target.rewardButtonRoot = null;
    target.btnInviteFriends = null;
    target.loadingView = null;
    target.friendsIndicator = null;
    target.rankIndicator = null;
    target.scoreIndicator = null;

    this.goRewardView.setOnClickListener(null);
    this.goRewardView = null;
    this.goInviteView.setOnClickListener(null);
    this.goInviteView = null;
    this.inviteFriendsView.setOnClickListener(null);
    this.inviteFriendsView = null;

    // Clearing target last lets the null check above detect any later unbind.
    this.target = null;
  }
}
