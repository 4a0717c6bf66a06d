/*
 * Retrofit callback type for calls answered with a plain Result.
 */
package com.zalsavik.vas3gapi.callback;

import com.zalsavik.vas3gapi.entity.Result;

import retrofit2.Callback;

public interface MessageCallback extends Callback<Result> {
}
