/*
 * An answer that adds the number, its verified flag and a user code to the shared error fields.
 */
package net.melsafen.jhub.json;

public class SonSignUp extends SonSuccess {

  private String mtnNum;
  private Boolean mtnVerify;
  private String userCode;

  public String getMtnNum() {
    return mtnNum;
  }

  public Boolean getMtnVerify() {
    return mtnVerify;
  }

  public String getUserCode() {
    return userCode;
  }

}
