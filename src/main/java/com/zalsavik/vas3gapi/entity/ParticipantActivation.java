/*
 * A Result subtype with no fields of its own, used by ActivateCallback.
 */
package com.zalsavik.vas3gapi.entity;

public class ParticipantActivation extends Result {
}
