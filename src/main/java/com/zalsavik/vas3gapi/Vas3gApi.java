/*
 * Declares the HTTP calls of the service for Retrofit, which generates the implementation at run
 * time. Every method is a form-encoded POST to the same path with the same two inputs: a token
 * sent in the X-Token header and one form field named data that holds the encrypted request built
 * by Vas3gApiServices. Because the path and inputs never differ, the server can tell the
 * operations apart only by the action name sealed inside data. The Java method chosen decides only
 * which entity type the JSON response is converted into, so each method must be paired with its
 * matching action.
 */
package com.zalsavik.vas3gapi;

import com.zalsavik.vas3gapi.entity.ApplicationForceUpdate;
import com.zalsavik.vas3gapi.entity.CheckInvite;
import com.zalsavik.vas3gapi.entity.ParticipantActivation;
import com.zalsavik.vas3gapi.entity.Result;
import com.zalsavik.vas3gapi.entity.RewardList;
import com.zalsavik.vas3gapi.entity.Vas3gService;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Retrofit.create turns this interface into a proxy whose methods only build a Call. Nothing is
 * sent until the Call is enqueued or executed, and one Call instance can run only once, so each
 * request needs a fresh method call.
 */
public interface Vas3gApi {

    /**
     * Check For force update
     */
    @FormUrlEncoded
    @POST("/sdp/resource/mtni/3g/action")
    Call<ApplicationForceUpdate> isForceUpdate(
            @Header("X-Token") String token,
            @Field("data") String data
    );

    /**
     * offer Authenticate service
     */
    @FormUrlEncoded
    @POST("/sdp/resource/mtni/3g/action")
    Call<Vas3gService> authenticate(
            @Header("X-Token") String token,
            @Field("data") String data
    );

    /**
     * offer signOut service
     */
    @FormUrlEncoded
    @POST("/sdp/resource/mtni/3g/action")
    Call<Vas3gService> signOut(
            @Header("X-Token") String token,
            @Field("data") String data
    );

    /**
     * offer Activate By Phone service
     */
    @FormUrlEncoded
    @POST("/sdp/resource/mtni/3g/action")
    Call<ParticipantActivation> activateByPhone(
            @Header("X-Token") String token,
            @Field("data") String data
    );

    /**
     * offer Get message service
     */
    @FormUrlEncoded
    @POST("/sdp/resource/mtni/3g/action")
    Call<Result> getMessage(
            @Header("X-Token") String token,
            @Field("data") String data
    );

    /**
     * offer Get banner service
     */
    @FormUrlEncoded
    @POST("/sdp/resource/mtni/3g/action")
    Call<Result> getBanner(
            @Header("X-Token") String token,
            @Field("data") String data
    );

    /**
     * offer Check Invite service
     */
    @FormUrlEncoded
    @POST("/sdp/resource/mtni/3g/action")
    Call<CheckInvite> checkInvite(
            @Header("X-Token") String token,
            @Field("data") String data
    );

    /**
     * offer Get ReWard List service
     */
    @FormUrlEncoded
    @POST("/sdp/resource/mtni/3g/action")
    Call<RewardList> getRewardList(
            @Header("X-Token") String token,
            @Field("data") String data
    );

    /**
     * offer Claim ReWard service
     */
    @FormUrlEncoded
    @POST("/sdp/resource/mtni/3g/action")
    Call<Result> claimReward(
            @Header("X-Token") String token,
            @Field("data") String data
    );



    /**
     * offer get Invitation Link service
     */
    @FormUrlEncoded
    @POST("/sdp/resource/mtni/3g/action")
    Call<Result> getInvitationLink(
            @Header("X-Token") String token,
            @Field("data") String data
    );


    /**
     * offer Save Invite service
     */
    @FormUrlEncoded
    @POST("/sdp/resource/mtni/3g/action")
    Call<Result> saveInvite(
            @Header("X-Token") String token,
            @Field("data") String data
    );

}
