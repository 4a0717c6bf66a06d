/*
 * Retrofit callback type for calls answered with a RewardList body.
 */
package com.zalsavik.vas3gapi.callback;

import com.zalsavik.vas3gapi.entity.RewardList;

import retrofit2.Callback;

public interface RewardListCallback extends Callback<RewardList> {
}
