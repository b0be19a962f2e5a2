package com.dalvomex.qrcode.barcode.scanner.reader.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Tells the user the result of scanning an address book entry (vCard or MECARD).
 */
public final class AddressBookResultHandler extends ResultHandler {

  public AddressBookResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }
}
