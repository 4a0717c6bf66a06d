/*
 * A Result subtype with read-only scores and a rewards array; the array may be null, which
 * RewardActivity replaces with an empty one before indexing it by pager position.
 */
package com.zalsavik.vas3gapi.entity;

/**
 * The user's reward standing: scores, rank, invited friends and the rewards still to claim.
 */
public class RewardList extends Result {
    private int currentScore;
    private int totalScore;
    private int rank;
    private int invitedFriends;
    private Reward[] rewards;

    public int getCurrentScore() {
        return currentScore;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public int getRank() {
        return rank;
    }

    public int getInvitedFriends() {
        return invitedFriends;
    }

    public Reward[] getRewards() {
        return rewards;
    }
}
