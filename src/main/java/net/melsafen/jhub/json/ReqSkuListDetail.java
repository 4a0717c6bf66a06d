/*
 * Request body for the details of several skus of one package and type. It has setters only.
 */
package net.melsafen.jhub.json;

/**
 * skuList is the JSON array text of the skus.
 */
public class ReqSkuListDetail extends ReqGeneric {

  /**
   * Holds JSON array text, not a Java list.
   */
  private String skuList;
  private String type;
  private String packageName;

  public void setSkuList(String skuList) {
    this.skuList = skuList;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

}
