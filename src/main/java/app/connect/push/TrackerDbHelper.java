/*
 * Opens the ConnectTracker.db SQLite database at schema version 1 and creates the notification
 * table from NotificationStore the first time.
 */
package app.connect.push;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class TrackerDbHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper calls onUpgrade only when this number is above the version stored in the
     * database.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ConnectTracker.db";

    public TrackerDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Called only when the database is first created, so the table is created once per
        // install.
        db.execSQL(NotificationStore.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
