/*
 * An answer that adds a factor id to the shared error fields.
 */
package net.melsafen.jhub.json;

public class SonFactor extends SonSuccess {

  private Long factorId;

  public Long getFactorId() {
    return factorId;
  }

}
