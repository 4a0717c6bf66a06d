/*
 * Request body for a factor: the article and factor ids, a type, a payment and the developer
 * payload. It has setters only.
 */
package net.melsafen.jhub.json;

public class ReqFactor extends ReqGeneric {

  /**
   * Boxed, so an id that is never set stays null.
   */
  private Long articleId;
  private Long factorId;
  private String type;
  private String payment;
  private String developerPayload;

  public void setArticleId(Long articleId) {
    this.articleId = articleId;
  }

  public void setFactorId(Long factorId) {
    this.factorId = factorId;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setPayment(String payment) {
    this.payment = payment;
  }

  public void setDeveloperPayload(String developerPayload) {
    this.developerPayload = developerPayload;
  }

}
