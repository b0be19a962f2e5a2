/*
 * Shows a scanned VIN result as display text and leaves all other handling to ResultHandler.
 */
package com.dalvomex.qrcode.barcode.scanner.reader.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.VINParsedResult;

/**
 * Tells the user the result of scanning a VIN barcode.
 */
public final class VINResultHandler extends ResultHandler {

  public VINResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    super(activity, result, rawResult);
  }

  @Override
  public CharSequence getDisplayContents() {
    // The cast holds because the factory builds this handler only for VIN-typed results.
    VINParsedResult vinResult = (VINParsedResult) getResult();
    StringBuilder contents = new StringBuilder(300);
    ParsedResult.maybeAppend(vinResult.getDisplayResult(), contents);
    // Frees the unused part of the 300-character buffer before the string is built.
    contents.trimToSize();
    return contents.toString();
  }
}
