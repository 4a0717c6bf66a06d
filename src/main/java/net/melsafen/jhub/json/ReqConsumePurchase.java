/*
 * Request body for consuming a purchase, naming its purchase token and package. It has setters
 * only.
 */
package net.melsafen.jhub.json;

public class ReqConsumePurchase extends ReqGeneric {

  private String purchaseToken;
  private String packageName;

  public void setPurchaseToken(String purchaseToken) {
    this.purchaseToken = purchaseToken;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

}
