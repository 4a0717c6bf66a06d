/*
 * Request body naming one in-app sku, its type and its package; it has setters only.
 */
package net.melsafen.jhub.json;

public class ReqInApp extends ReqGeneric {

  private String sku;
  private String type;
  private String packageName;

  public void setSku(String sku) {
    this.sku = sku;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

}
