/*
 * A read-only Result that carries a target version code, a force flag, a notification message and
 * a URL; nothing in the class sets its fields.
 */
package com.zalsavik.vas3gapi.entity;

public class ApplicationForceUpdate extends Result {
    private int versionCode;
    private boolean force;
    private String notificationMessage;
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isForce() {
        return force;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public String getUrl() {
        return url;
    }
}
