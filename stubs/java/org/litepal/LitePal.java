// Stand-in for LitePal (org.litepal, 1.x API), which no registry serves: keeps the application
// context and opens the one SQLite database ("litepal.db") that DataSupport stores its rows in.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class LitePal {
    private static final String DB_NAME = "litepal.db";
    private static Context context;
    private static SQLiteDatabase database;

    public static synchronized void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext != LitePal.context) database = null;
        LitePal.context = appContext;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(Context) has not been called");
            }
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        return database;
    }
}
