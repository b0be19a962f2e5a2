/*
 * Holds one history entry for display: either a decoded scan, built by
 * HistoryDatabase.queryFavorites with its row id, favorite flag, alias, type and display text, or
 * a text-only note with no result. Alias, favorite and selection can be changed after
 * construction, while the result, id, type, display and note stay as constructed.
 */
package app.history;

import java.util.Date;

import com.google.zxing.Result;

/**
 * Scan history item
 */
public final class ScanHistoryItem {
  private final Result result;
  private String alias;   // name of qrcode
  private int favorite;   // flag for favorite/non-favorite
  private int id;         // Id of record in database
  private String type;
  private String display;
  private boolean selected;
  private String note;

  ScanHistoryItem(Result result, int id, int favorite, String alias, String type, String display, boolean selected) {
    this.result = result;
    this.type = type;
    this.display = display;
    this.selected = selected;
    this.id = id;
    this.alias = alias;
    this.favorite = favorite;
    this.note = "";
  }

  /**
   * A note entry has a null result, id and favorite 0, a null alias and empty type and display, so
   * getResult returns null for it.
   */
  ScanHistoryItem(String note) {
    this.result = null;
    this.type = "";
    this.display = "";
    this.note = note;
    this.selected = false;
  }

  public String getAlias() {
    return alias;
  }

  public boolean isSelected() {
    return selected;
  }

  /**
   * Formats the scan timestamp as MM/dd/yyyy. For a note entry, or when formatting throws, it
   * returns today's date in the same format instead.
   */
  public String formatDate() {
    String strdate = "";
    if (result != null) {
      try {

        Date date = new Date(result.getTimestamp());
        strdate = android.text.format.DateFormat.format("MM/dd/yyyy",
                date).toString();
      } catch (Exception e) {
        strdate = android.text.format.DateFormat.format("MM/dd/yyyy",
                new Date()).toString();
      }
    } else {
      strdate = android.text.format.DateFormat.format("MM/dd/yyyy",
              new Date()).toString();

    }
    return strdate;
  }

  public String getNote() {
    return note;
  }

  public String getDisplay() {
    return display;
  }

  public int getFavorite() {
    return favorite;
  }

  public int getId() {
    return id;
  }

  /**
   * @return The barcode decoding result. May be null.
   */
  public Result getResult() {
    return result;
  }

  public String getType() {
    return type;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public void setFavorite(int favorite) {
    this.favorite = favorite;
  }
}
