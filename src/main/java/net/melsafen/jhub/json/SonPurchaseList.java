/*
 * An answer that adds three lists of strings, skus, purchases and signatures, to the shared error
 * fields.
 */
package net.melsafen.jhub.json;

import java.util.List;

public class SonPurchaseList extends SonSuccess {

  private List<String> skus;
  private List<String> purchases;
  private List<String> signatures;

  public List<String> getSkus() {
    return skus;
  }

  public List<String> getPurchases() {
    return purchases;
  }

  public List<String> getSignatures() {
    return signatures;
  }

}
