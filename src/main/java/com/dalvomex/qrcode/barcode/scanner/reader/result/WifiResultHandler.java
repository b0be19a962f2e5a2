package com.dalvomex.qrcode.barcode.scanner.reader.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

/**
 * Tells the user the result of scanning a Wi-Fi network code.
 */
public final class WifiResultHandler extends ResultHandler {

  public WifiResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }

  /**
   * The display contents without the password: network name, encryption and hidden flag.
   */
  public CharSequence getDisplayContentsHidePassword() {
    WifiParsedResult wifiResult = (WifiParsedResult) getResult();
    StringBuilder contents = new StringBuilder(80);
    ParsedResult.maybeAppend(wifiResult.getSsid(), contents);
    ParsedResult.maybeAppend(wifiResult.getNetworkEncryption(), contents);
    ParsedResult.maybeAppend(Boolean.toString(wifiResult.isHidden()), contents);
    return contents.toString();
  }
}
