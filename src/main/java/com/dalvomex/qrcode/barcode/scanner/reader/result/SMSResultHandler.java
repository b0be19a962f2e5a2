package com.dalvomex.qrcode.barcode.scanner.reader.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Tells the user the result of scanning an SMS.
 */
public final class SMSResultHandler extends ResultHandler {

  public SMSResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }
}
