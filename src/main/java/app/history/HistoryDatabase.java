/*
 * Stores scanned barcodes in the "history" table and reads them back, one database operation per
 * method. Every method builds its own HistoryDbHelper from the activity, opens the database, runs
 * one insert, query or update, and closes cursor and database in finally through closeQuietly, so
 * no connection is kept between calls. Exceptions are caught: insert then leaves the table
 * unchanged, the updates return 0, existsText returns false, and queryFavorites returns the rows
 * it read before the failure. The id read back into each ScanHistoryItem is the key that
 * updateAlias and updateFavorite take.
 */
package app.history;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public final class HistoryDatabase {
  /**
   * The order matters: queryFavorites reads the cursor by position, with index 0 as id through
   * index 7 as timestamp.
   */
  private static final String[] allColumns = {"id", "c_alias", "text", "format", "type", "display", "c_favorite", "timestamp"};
  private static final String[] idColumns = {"id"};
  private static final String[] countColumns = {"COUNT(1)"};

  private final Activity activity;

  public HistoryDatabase(Activity activity) {
    this.activity = activity;
  }

  /**
   * Either argument may be null, so callers pass only what they managed to open before a failure.
   */
  private static void closeQuietly(Cursor cursor, SQLiteDatabase database) {
    if (cursor != null) {
      cursor.close();
    }
    if (database != null) {
      database.close();
    }
  }

  public void insert(Result result, String type, String display) {
    ContentValues values = new ContentValues();
    // A new row's alias starts out equal to the result type; updateAlias can replace it later.
    values.put("c_alias", type);
    values.put("text", result.getText());
    values.put("format", result.getBarcodeFormat().toString());
    values.put("type", type);
    values.put("display", display);
    // Every inserted row starts as a non-favorite; only updateFavorite changes the flag.
    values.put("c_favorite", 0);
    values.put("timestamp", System.currentTimeMillis());
    HistoryDbHelper dbHelper = new HistoryDbHelper(activity);
    SQLiteDatabase db = null;
    try {
      db = dbHelper.getWritableDatabase();
      db.insert("history", "timestamp", values);
    } catch (Exception sqle) {

    } finally {
      closeQuietly(null, db);
    }
  }

  public List queryFavorites(boolean isFav) {
    HistoryDbHelper dbHelper = new HistoryDbHelper(activity);
    List<ScanHistoryItem> items = new ArrayList<ScanHistoryItem>();
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = dbHelper.getReadableDatabase();
        // Only rows whose c_favorite is exactly 1, or exactly 0, are returned, newest timestamp
        // first, so a row holding any other value appears in neither list.
        if(isFav) {
            cursor = db.query("history", allColumns, "c_favorite=?", new String[]{"1"}, null, null, "timestamp" + " DESC");
        }else{
            cursor = db.query("history", allColumns, "c_favorite=?", new String[]{"0"}, null, null, "timestamp" + " DESC");
        }
      while (cursor.moveToNext()) {
        int id = cursor.getInt(0);
        String alias = cursor.getString(1);
        String text = cursor.getString(2);
        String format = cursor.getString(3);
        String type = cursor.getString(4);
        String display = cursor.getString(5);
        int favorite = cursor.getInt(6);
        if(favorite != 1) favorite = 0; // clean up just in case
        long timestamp = cursor.getLong(7);
        // The rebuilt Result carries no raw bytes or result points. An unknown format name makes
        // valueOf throw, which ends the loop and returns only the items already added.
        Result result = new Result(text, null, null, BarcodeFormat.valueOf(format), timestamp);
        items.add(new ScanHistoryItem(result, id, favorite, alias, type, display, false));
      }
    } catch (Exception sqle) {

    } finally {
      closeQuietly(cursor, db);
    }
    return items;
  }

  public boolean existsText(String text) {
    HistoryDbHelper dbHelper = new HistoryDbHelper(activity);
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = dbHelper.getReadableDatabase();
      cursor = db.query("history", countColumns, "text=?", new String[] {text}, null, null, null);
      cursor.moveToFirst();
      // COUNT(1) always yields a single row, so moveToFirst lands on it; a count above 0 means
      // this exact text was stored before.
      return cursor.getInt(0) > 0;
    } catch (Exception sqle) {
      return false;
    } finally {
      closeQuietly(cursor, db);
    }
  }

    public int updateAlias(int id, String alias) {
        int rows = 0;
        HistoryDbHelper dbHelper = new HistoryDbHelper(activity);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("c_alias", alias);
            // The int id is concatenated into the where clause. The returned count is 0 when no
            // row has that id or the update failed.
            rows = db.update("history", values, "id="+id, null);
        } catch (Exception sqle) {

        } finally {
            closeQuietly(null, db);
        }
        return rows;
    }

    public int updateFavorite(int id, int favorite) {
    int rows = 0;
      HistoryDbHelper dbHelper = new HistoryDbHelper(activity);
        SQLiteDatabase db = null;
      try {
          db = dbHelper.getWritableDatabase();
          ContentValues values = new ContentValues();
          values.put("c_favorite", favorite);
          // The int is stored as given, but queryFavorites lists only rows holding 1 or 0.
          rows = db.update("history", values, "id="+id, null);
      } catch (Exception sqle) {

      } finally {
          closeQuietly(null, db);
      }
    return rows;
  }
}
