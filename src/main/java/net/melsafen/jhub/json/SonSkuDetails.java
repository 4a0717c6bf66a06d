/*
 * An answer that adds the skus' detail texts to the shared error fields.
 */
package net.melsafen.jhub.json;

import java.util.List;

/**
 * skus holds the JSON text of each item's details.
 */
public class SonSkuDetails extends SonSuccess {

  private List<String> skus;

  public List<String> getSkus() {
    return skus;
  }

}
