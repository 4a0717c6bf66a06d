/*
 * An in-app item's answer: its id, title, type, cost and flags, read through getters only.
 */
package net.melsafen.jhub.json;

/**
 * An in-app item. For a paid item shortDesc holds the purchase data and author its signature.
 */
public class SonContent extends SonSuccess {

  private Long articleId;
  private String title;
  private String type;
  private Boolean renewable;
  private String producerTitle;
  private String description;
  /**
   * Fields are boxed so that any absent from the answer read as null.
   */
  private Long cost;
  private Boolean paid;
  /**
   * For a paid item, getShortDesc and getAuthor return the purchase data and its signature, not
   * display text.
   */
  private String shortDesc;
  private String author;

  public Long getArticleId() {
    return articleId;
  }

  public String getTitle() {
    return title;
  }

  public String getType() {
    return type;
  }

  public Boolean getRenewable() {
    return renewable;
  }

  public String getProducerTitle() {
    return producerTitle;
  }

  public String getDescription() {
    return description;
  }

  public Long getCost() {
    return cost;
  }

  public Boolean getPaid() {
    return paid;
  }

  public String getShortDesc() {
    return shortDesc;
  }

  public String getAuthor() {
    return author;
  }

}
