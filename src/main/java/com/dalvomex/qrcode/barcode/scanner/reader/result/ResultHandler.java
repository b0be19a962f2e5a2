package com.dalvomex.qrcode.barcode.scanner.reader.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * Holds one parsed scan result for display. Subclasses are made by {@link ResultHandlerFactory}
 * from the parsed result's type.
 */
public abstract class ResultHandler {

  private final Activity activity;
  private final ParsedResult result;
  private final Result rawResult;

  protected ResultHandler(Activity activity, ParsedResult result) {
    this(activity, result, null);
  }

  protected ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    this.activity = activity;
    this.result = result;
    this.rawResult = rawResult;
  }

  public final ParsedResult getResult() {
    return result;
  }

  /**
   * Null unless the factory passed the raw result (PRODUCT, TEXT, ISBN and VIN).
   */
  public final Result getRawResult() {
    return rawResult;
  }

  public final Activity getActivity() {
    return activity;
  }

  /**
   * The parsed result's display text, with carriage returns removed.
   */
  public CharSequence getDisplayContents() {
    String contents = result.getDisplayResult();
    return contents.replace("\r", "");
  }

  public final ParsedResultType getType() {
    return result.getType();
  }
}
