/*
 * Holds the server base URL, which the jhub.baseUrl system property can override.
 */
package net.melsafen.jhub.jstore.config;

public class ServerUrls {

    public static String baseUrl = System.getProperty("jhub.baseUrl", "https://mobi.appstore.example/");

}
