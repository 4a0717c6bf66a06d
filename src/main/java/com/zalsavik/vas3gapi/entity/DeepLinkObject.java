/*
 * Holds a single link string, read-only with no setter.
 */
package com.zalsavik.vas3gapi.entity;

public class DeepLinkObject {
    private String link;

    public String getLink() {
        return link;
    }
}
