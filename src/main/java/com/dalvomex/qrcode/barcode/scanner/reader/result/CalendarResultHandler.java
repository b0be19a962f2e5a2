package com.dalvomex.qrcode.barcode.scanner.reader.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Tells the user the result of scanning a calendar event.
 */
public final class CalendarResultHandler extends ResultHandler {

  public CalendarResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }
}
