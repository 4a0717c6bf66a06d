/*
 * Each field has only a setter. mtnNum, username and mtnCode are set by the caller.
 */
package net.melsafen.jhub.json;

/**
 * A phone-number request; RequestSigner adds the device id and the public signing key.
 */
public class ReqMtn extends ReqGeneric {

  private String mtnNum;
  private String username;
  private String mtnCode;
  /**
   * Set through RequestSigner.sign together with publicKey. Here they are null until sign runs.
   */
  private String uuid;
  private String publicKey;

  public void setMtnNum(String mtnNum) {
    this.mtnNum = mtnNum;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public void setMtnCode(String mtnCode) {
    this.mtnCode = mtnCode;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public void setPublicKey(String publicKey) {
    this.publicKey = publicKey;
  }

}
