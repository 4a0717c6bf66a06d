/*
 * Retrofit callback type that delivers an ApplicationForceUpdate response body.
 */
package com.zalsavik.vas3gapi.callback;

import com.zalsavik.vas3gapi.entity.ApplicationForceUpdate;

import retrofit2.Callback;

public interface ForceUpdateCallback extends Callback<ApplicationForceUpdate> {
}
