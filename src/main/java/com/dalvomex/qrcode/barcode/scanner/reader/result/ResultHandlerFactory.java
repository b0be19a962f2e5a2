/*
 * Turns a raw decode result into the handler that shows it and acts on it. The raw result is
 * parsed once into a typed result, and that result's type picks one concrete handler class.
 */
package com.dalvomex.qrcode.barcode.scanner.reader.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/**
 * Manufactures {@link ResultHandler}s based on the type of the barcode being passed in.
 */
public final class ResultHandlerFactory {

  private ResultHandlerFactory() {}

  /**
   * Each case passes the parsed result to its handler; only the product, text, ISBN and VIN
   * handlers also receive the raw result.
   */
  public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
    ParsedResult result = parseResult(rawResult);
    switch (result.getType()) {
      case ADDRESSBOOK:
        return new AddressBookResultHandler(activity, result);
      case EMAIL_ADDRESS:
        return new EmailAddressResultHandler(activity, result);
      case PRODUCT:
        return new ProductResultHandler(activity, result, rawResult);
      case URI:
        return new URIResultHandler(activity, result);
      case WIFI:
        return new WifiResultHandler(activity, result);
      case TEXT:
        return new TextResultHandler(activity, result, rawResult);
      case GEO:
        return new GeoResultHandler(activity, result);
      case TEL:
        return new TelResultHandler(activity, result);
      case SMS:
        return new SMSResultHandler(activity, result);
      case CALENDAR:
        return new CalendarResultHandler(activity, result);
      case ISBN:
        return new ISBNResultHandler(activity, result, rawResult);
      case VIN:
        return new VINResultHandler(activity, result, rawResult);
      // Any type without its own case falls back to text handling, so this method never returns
      // null for a parsed result.
      default:
        return new TextResultHandler(activity, result, rawResult);
    }
  }

  private static ParsedResult parseResult(Result rawResult) {
    return ResultParser.parseResult(rawResult);
  }
}
