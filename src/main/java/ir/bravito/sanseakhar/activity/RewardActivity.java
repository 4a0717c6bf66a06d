/*
 * Every server call goes through RequestManager under the tag "Reward" with a request code that
 * onSuccess and onFailure switch on: 1 loads the reward list, 2 claims the current reward, 3
 * fetches the invitation link and 4 checks a friend's code. The handler and EventBus are attached
 * only between onStart and onStop. AuthEvents connect the referral view to the code check:
 * VERIFY_CLICK starts request 4, and its answer comes back as VERIFIED or VERIFY_FAILED, which
 * this same class handles.
 */
package ir.bravito.sanseakhar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsavik.vas3gapi.Vas3gApiServices;
import com.zalsavik.vas3gapi.entity.Result;
import com.zalsavik.vas3gapi.entity.Reward;
import com.zalsavik.vas3gapi.entity.RewardList;

import de.greenrobot.event.EventBus;

import ir.bravito.charlo.util.SessionStore;
import ir.bravito.sanseakhar.api.UserSession;
import ir.bravito.sanseakhar.model.AuthEvent;
import ir.bravito.sanseakhar.namayesh.R;
import ir.bravito.sanseakhar.util.ToastUtils;
import ir.bravito.sanseakhar.view.ReferView;
import ir.bravito.sanseakhar.view.SimpleLoadingView;
import ir.rentarex.RequestBuilder;
import ir.rentarex.RequestManager;
import ir.rentarex.ResultHandler;
import ir.rentarex.api.ResultCallback;
import ir.rentarex.api.InvitationLinkCall;
import ir.rentarex.api.ResultSubmitCall;
import ir.rentarex.api.RewardListCall;

/**
 * The invite program: the user's scores, rank and invited friends, the rewards to claim in the
 * pager, and the invite part (sharing the invitation link, entering a friend's code). The
 * "rewardAction" extra opens it on the invite part (1) or on the rewards (2).
 */
public class RewardActivity extends BaseActivity implements ResultHandler {

    @BindView(R.id.currentScore) TextView currentScore;
    @BindView(R.id.totalScore) TextView totalScore;
    @BindView(R.id.rank) TextView rank;
    @BindView(R.id.invited) TextView invited;
    @BindView(R.id.pager) ViewPager pager;
    @BindView(R.id.statsRoot) View statsRoot;
    @BindView(R.id.rewardRoot) View rewardRoot;
    @BindView(R.id.btnGoReward) Button btnGoReward;
    @BindView(R.id.btnGoInvite) Button btnGoInvite;
    @BindView(R.id.rewardButtonRoot) View rewardButtonRoot;
    @BindView(R.id.btnInviteFriends) Button btnInviteFriends;
    @BindView(R.id.loadingView) SimpleLoadingView loadingView;
    @BindView(R.id.friends_reward_indicator) ImageView friendsIndicator;
    @BindView(R.id.rank_reward_indicator) ImageView rankIndicator;
    @BindView(R.id.score_reward_indicator) ImageView scoreIndicator;
    /**
     * The tint put on the indicator of each reached reward.
     */
    @BindColor(R.color.charlo_green) int overlayColor;

    /**
     * Null until the invite part is first shown; it is then added next to the invite button.
     */
    ReferView referView;
    /**
     * Starts empty and never becomes null, so its length can be checked before the first load and
     * after a list with no rewards.
     */
    Reward[] rewards = new Reward[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        ButterKnife.bind(this);

        // Enabled only after a failed load, so a tap retries it.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchRewards();
            }
        });
        // A missing extra defaults to 2, the rewards view; only 1 switches to the invite part, and
        // the list loads in both cases.
        if (getIntent().getIntExtra("rewardAction", 2) == 1) {
            inviteFriends();
        }
        fetchRewards();
    }

    @Override
    protected void onStart() {
        super.onStart();
        RequestManager.registerHandler("Reward", this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        RequestManager.unregisterHandler("Reward", this);
        EventBus.getDefault().unregister(this);
    }

    void showLoading() {
        // setState(true) is the busy state; onFailure sets false after a failed list load, which
        // turns this view into the retry prompt.
        loadingView.setState(true);
        loadingView.setVisibility(View.VISIBLE);
    }

    void fetchRewards() {
        showLoading();
        // Request code 1; the answer reaches onSuccess or onFailure under the "Reward" tag.
        new RewardListCall(RequestManager.<RewardList>newRequest("Reward", 1)).fetch();
    }

    /**
     * Claims the reward on the pager's current page.
     */
    @OnClick(R.id.btnGoReward)
    public void getReward() {
        // With an empty list there is nothing to claim, so the tap does nothing.
        if (rewards.length > 0) {
            showLoading();
            RequestBuilder<Result> request = RequestManager.newRequest("Reward", 2);
            // The pager's current page indexes rewards directly, since the adapter makes one page
            // per reward in the same order; the phone comes from the signed-in user.
            new ResultSubmitCall(request).submit(UserSession.getUser().phone, rewards[pager.getCurrentItem()].getCode());
        }
    }

    @OnClick(R.id.btnGoInvite)
    public void inviteFriends() {
        rewardRoot.setVisibility(View.GONE);
        rewardButtonRoot.setVisibility(View.GONE);
        btnInviteFriends.setVisibility(View.VISIBLE);
        // The referral view is created once and reused; later calls only show it again.
        if (referView == null) {
            referView = new ReferView(this);
            ((ViewGroup) btnInviteFriends.getParent()).addView(referView);
        }
        referView.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the invitation link, then offers it to the apps that share text.
     */
    @OnClick(R.id.btnInviteFriends)
    public void shareInviteLink() {
        showLoading();
        RequestBuilder<Result> request = RequestManager.newRequest("Reward", 3);
        // Request code 3; on success, onSuccess shares the returned message as the link text.
        new InvitationLinkCall(request).fetch(UserSession.getUser().phone);
    }

    /**
     * The referral view's clicks, and the answers to its code as VERIFIED or VERIFY_FAILED.
     */
    public void onEvent(AuthEvent event) {
        if (event.mode == AuthEvent.VERIFY_CLICK) {
            // Puts the referral view in its busy state while the code is checked.
            referView.setState(true);
            RequestBuilder<Result> request = RequestManager.newRequest("Reward", 4);
            try {
                // The callback is built on the request, so the answer comes back through request
                // code 4; markInFlight runs only if saveInviteAsync did not throw.
                Vas3gApiServices.saveInviteAsync(this, SessionStore.getInstance(this).getPurchaseToken(), (String) event.extra, new ResultCallback(request) {
                });
                request.markInFlight();
            } catch (Exception e) {
                // A throw before sending is handled like a network failure: VERIFY_FAILED with no
                // extra brings the connection-error toast.
                EventBus.getDefault().post(new AuthEvent(AuthEvent.VERIFY_FAILED));
            }
        } else if (event.mode == AuthEvent.CANCEL_CLICK) {
            referView.setVisibility(View.GONE);
        } else if (event.mode == AuthEvent.VERIFIED) {
            Toast.makeText(this, (String) event.extra, Toast.LENGTH_LONG).show();
            referView.setVisibility(View.GONE);
        } else if (event.mode == AuthEvent.VERIFY_FAILED) {
            referView.setState(false);
            // extra is null for transport failures and holds the server's Result for refusals,
            // which decides the toast shown.
            if (event.extra == null) {
                ToastUtils.showConnectionError(this);
            } else {
                ToastUtils.showResultError((Result) event.extra, this);
            }
        }
    }

    void bindRewards(RewardList list) {
        currentScore.setText(getString(R.string.currentScore, list.getCurrentScore()));
        totalScore.setText(getString(R.string.totalScore, list.getTotalScore()));
        rank.setText(getString(R.string.rank, list.getRank()));
        invited.setText(getString(R.string.invitedFriends, list.getInvitedFriends()));
        // A null array becomes an empty one, so rewards stays non-null for the pager and
        // getReward.
        rewards = list.getRewards() == null ? new Reward[0] : list.getRewards();
        for (ImageView indicator : new ImageView[]{friendsIndicator, rankIndicator, scoreIndicator}) {
            // Filters are cleared first, so an indicator lit by an earlier load goes dark when its
            // reward is no longer reached.
            indicator.clearColorFilter();
        }
        for (Reward reward : rewards) {
            if (reward.isReached()) {
                // Any kind other than "friends" or "rank", null included, lights the score
                // indicator; for example, a reached "rank" reward tints rankIndicator.
                ImageView indicator = "friends".equals(reward.getKind()) ? friendsIndicator
                        : "rank".equals(reward.getKind()) ? rankIndicator : scoreIndicator;
                indicator.setColorFilter(overlayColor);
            }
        }
        // A new adapter is set on every load, so the pager rebuilds its pages from the new array.
        pager.setAdapter(new RewardPagerAdapter());
        statsRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(String requestId, int requestCode, Object result, Object extras) {
        // Hidden for every request code, since each answer ends the busy state.
        loadingView.setVisibility(View.GONE);
        // Every answer extends Result, so success and message can be read before the request code
        // decides the rest.
        Result answer = (Result) result;
        // Code 4 is checked first because both of its outcomes go out as AuthEvents instead of a
        // toast: a success carries the message, and a refusal carries the whole Result.
        if (requestCode == 4) {
            EventBus.getDefault().post(answer.isSuccess()
                    ? new AuthEvent(AuthEvent.VERIFIED, answer.getMessage()) : new AuthEvent(AuthEvent.VERIFY_FAILED, answer));
        } else if (!answer.isSuccess()) {
            ToastUtils.showResultError(answer, this);
        } else if (requestCode == 1) {
            bindRewards((RewardList) answer);
        } else if (requestCode == 2) {
            // A claim changes the scores and the rewards left.
            Toast.makeText(this, answer.getMessage(), Toast.LENGTH_LONG).show();
            fetchRewards();
        } else if (requestCode == 3) {
            // The invitation link arrives as the message and is offered to any app that handles
            // plain text.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, answer.getMessage());
            startActivity(Intent.createChooser(share, getString(R.string.shareWith)));
        }
    }

    @Override
    public void onFailure(String requestId, int requestCode, Throwable throwable, Object extras) {
        // A failed check resets the referral view through VERIFY_FAILED with no extra, which shows
        // the connection error.
        if (requestCode == 4) {
            loadingView.setVisibility(View.GONE);
            EventBus.getDefault().post(new AuthEvent(AuthEvent.VERIFY_FAILED));
        } else if (requestCode == 1) {
            // The loading view stays, offering a retry.
            loadingView.setState(false);
        } else {
            // Claim and link failures only hide the loading view and show a toast.
            loadingView.setVisibility(View.GONE);
            ToastUtils.showConnectionError(this);
        }
    }

    /**
     * One page per reward, with its title.
     */
    class RewardPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reads the field each time it is called, which is why bindRewards sets a new adapter
            // after replacing the array.
            return rewards.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page view is its own key, since instantiateItem returns the view it adds.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = (TextView) LayoutInflater.from(container.getContext()).inflate(R.layout.item_reward, container, false);
            page.setText(rewards[position].getTitle());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Removes the view that instantiateItem added for this position.
            container.removeView((View) view);
        }
    }
}
