/*
 * Adds the account's user name to the shared error fields.
 */
package net.melsafen.jhub.json;

/**
 * The answer to registerMtn; userName is null for a number not yet signed in.
 */
public class SonAccount extends SonSuccess {

  private String userName;

  public String getUserName() {
    return userName;
  }

}
