/*
 * Holds the market version, the market id from the string resources and the APK checksum, all
 * captured when an instance is created; setters let a caller override any of them.
 */
package net.melsafen.jhub.json;

import net.melsafen.jhub.JHubApplication;
import net.melsafen.jhub.R;
import net.melsafen.jhub.sdk.SdkUtils;

public class ReqGeneric {

  private Integer marketVersion;
  private Integer marketPort;
  private Long crc;

  public ReqGeneric() {
    this.marketVersion = JHubApplication.currentMarketVersion();
    // parseInt throws NumberFormatException if the resource is not a decimal integer.
    this.marketPort = Integer.parseInt(JHubApplication.appContext().getResources().getString(R.string.CH_SDK_marketId));
    // The first read loads SdkUtils, which computes the checksum then; the value is null if that
    // computation failed.
    this.crc = SdkUtils.apkChecksum;
  }

  public Long getCrc() {
    return crc;
  }

  public Integer getMarketPort() {
    return marketPort;
  }

  public Integer getMarketVersion() {
    return marketVersion;
  }

  public void setCrc(Long crc) {
    this.crc = crc;
  }

  public void setMarketPort(Integer marketPort) {
    this.marketPort = marketPort;
  }

  public void setMarketVersion(Integer marketVersion) {
    this.marketVersion = marketVersion;
  }

}
