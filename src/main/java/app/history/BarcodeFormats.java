/*
 * Seven fixed sets of ZXing formats, one per code family, which callers copy into a new set of
 * their own rather than use alone. ScanFragment, for example, takes qrCodeFormats in QR mode, and
 * upcEanFormats plus otherOneDFormats otherwise.
 */
package app.history;

import java.util.Collection;
import java.util.EnumSet;

import com.google.zxing.BarcodeFormat;

/**
 * Barcode format families that the decoders combine into their POSSIBLE_FORMATS hint.
 */
public final class BarcodeFormats {
  public static final Collection<BarcodeFormat> qrCodeFormats = EnumSet.of(BarcodeFormat.QR_CODE);
  public static final Collection<BarcodeFormat> dataMatrixFormats = EnumSet.of(BarcodeFormat.DATA_MATRIX);
  /**
   * The four retail product symbologies; the other 1D formats listed here are in otherOneDFormats,
   * so together the two sets cover every 1D format in this class.
   */
  public static final Collection<BarcodeFormat> upcEanFormats = EnumSet.of(BarcodeFormat.UPC_A,
      BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8);
  public static final Collection<BarcodeFormat> otherOneDFormats = EnumSet.of(BarcodeFormat.CODE_39,
      BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR,
      BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED);
  public static final Collection<BarcodeFormat> aztecFormats = EnumSet.of(BarcodeFormat.AZTEC);
  public static final Collection<BarcodeFormat> pdf417Formats = EnumSet.of(BarcodeFormat.PDF_417);
  public static final Collection<BarcodeFormat> maxiCodeFormats = EnumSet.of(BarcodeFormat.MAXICODE);

  /**
   * No instances are made; only the static sets are used.
   */
  private BarcodeFormats() {
  }
}
