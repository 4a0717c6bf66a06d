/*
 * A read-only entry of a RewardList; RewardActivity matches kind against "friends" and "rank",
 * treats any other value as score, and highlights reached entries.
 */
package com.zalsavik.vas3gapi.entity;

/**
 * A reward to claim: its code, title, kind (friends, rank or score) and whether it is reached.
 */
public class Reward {
    private String code;
    private String title;
    private String kind;
    private boolean reached;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getKind() {
        return kind;
    }

    public boolean isReached() {
        return reached;
    }
}
