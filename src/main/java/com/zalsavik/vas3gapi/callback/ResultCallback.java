/*
 * Retrofit callback type for responses that deserialize into a Vas3gService.
 */
package com.zalsavik.vas3gapi.callback;

import com.zalsavik.vas3gapi.entity.Vas3gService;

import retrofit2.Callback;

public interface ResultCallback extends Callback<Vas3gService> {
}
