/*
 * An answer that adds a ticket string to the shared error fields.
 */
package net.melsafen.jhub.json;

public class SonSignIn extends SonSuccess {

  private String ticket;

  public String getTicket() {
    return ticket;
  }

}
