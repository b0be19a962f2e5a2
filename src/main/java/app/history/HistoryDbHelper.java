package app.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the scan history database, whose one table, history, HistoryDatabase and HistoryFragment
 * read and write.
 */
public final class HistoryDbHelper extends SQLiteOpenHelper {
  private static final int DB_VERSION = 1;
  private static final String DB_NAME = "history.db";

  public HistoryDbHelper(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }

  /**
   * c_favorite holds 1 for a favorite and 0 otherwise; timestamp is the scan time in
   * milliseconds.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE history ("
        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "c_alias TEXT, "
        + "text TEXT, "
        + "format TEXT, "
        + "type TEXT, "
        + "display TEXT, "
        + "c_favorite INTEGER, "
        + "timestamp INTEGER)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS history");
    onCreate(db);
  }
}
