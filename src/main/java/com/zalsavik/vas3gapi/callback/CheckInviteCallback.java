/*
 * Retrofit callback type whose response body is a CheckInvite result.
 */
package com.zalsavik.vas3gapi.callback;

import com.zalsavik.vas3gapi.entity.CheckInvite;

import retrofit2.Callback;

public interface CheckInviteCallback extends Callback<CheckInvite> {
}
