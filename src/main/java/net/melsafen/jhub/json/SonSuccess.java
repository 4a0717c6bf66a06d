/*
 * The base every answer type extends, holding its error code and error text.
 */
package net.melsafen.jhub.json;

/**
 * The base of every answer: a null or zero errorCode is success; errorDetail is the server's text.
 */
public class SonSuccess {

  private Integer errorCode;
  private String errorDetail;

  public Integer getErrorCode() {
    return errorCode;
  }

  public String getErrorDetail() {
    return errorDetail;
  }

  /**
   * The only setter; errorDetail can be read but not set here.
   */
  public void setErrorCode(Integer errorCode) {
    this.errorCode = errorCode;
  }

}
