/*
 * Retrofit callback type for responses that deserialize into ParticipantActivation.
 */
package com.zalsavik.vas3gapi.callback;

import com.zalsavik.vas3gapi.entity.ParticipantActivation;

import retrofit2.Callback;

public interface ActivateCallback extends Callback<ParticipantActivation> {
}
