/*
 * A Result subtype with no fields of its own, used by CheckInviteCallback.
 */
package com.zalsavik.vas3gapi.entity;

public class CheckInvite extends Result {
}
