/*
 * Holds the signed-in user's phone, which UserSession sends as a request header.
 */
package ir.bravito.sanseakhar.model;

/**
 * The signed-in user, kept by UserSession.
 */
public class User {

    public String phone;
}
