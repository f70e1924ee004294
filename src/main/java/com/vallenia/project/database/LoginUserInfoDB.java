/*
 * Java serialization turns the user object into bytes kept in one blob column and back again.
 * saveLoginUserInfo opens a writable database from the shared DBHelper, clears the table before
 * anything else, and closes the database on each path. getLoginUserInfo walks the rows in query
 * order and stops at the first one that reads back.
 */
package com.vallenia.project.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallenia.project.bean.LoginUserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Persists the logged-in LoginUserInfo as a serialized blob, like RuntimeInfoDB; the table holds
 * at most one row, and saving null leaves it empty (logout).
 */
public class LoginUserInfoDB {

    static final String TABLE = "loginusertable";
    static final String COLUMN = "loginusertabledata";

    private Context context;

    public LoginUserInfoDB(Context context) {
        // Only the application context is kept, so holding this object does not keep an Activity
        // alive.
        this.context = context.getApplicationContext();
    }

    // 保存登录用户，null表示清除
    public void saveLoginUserInfo(LoginUserInfo loginUserInfo) {
        SQLiteDatabase db = DBHelper.getInstens(context).getWritableDatabase();
        // Clearing before the null check is what turns a null argument into an empty table. It
        // also keeps the table to one row, because the code below inserts only once.
        db.delete(TABLE, null, null);
        if (loginUserInfo == null) {
            db.close();
            return;
        }

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(loginUserInfo);
            // Flushing before toByteArray pushes the object stream's buffered bytes into baos;
            // without it the blob could be cut short.
            oos.flush();
            byte[] buf = baos.toByteArray();
            oos.close();
            baos.close();

            ContentValues values = new ContentValues();
            values.put(COLUMN, buf);
            db.insert(TABLE, null, values);
        } catch (Exception e) {
            // On failure the exception is only logged. The table stays empty after the delete
            // above, so the next read returns null.
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Returns the first row that deserializes, or null when nobody is logged in.
     */
    public LoginUserInfo getLoginUserInfo() {
        SQLiteDatabase db = DBHelper.getInstens(context).getReadableDatabase();
        LoginUserInfo loginUserInfo = null;

        Cursor cursor = db.query(TABLE, new String[]{COLUMN}, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                byte[] buf = cursor.getBlob(cursor.getColumnIndex(COLUMN));
                try {
                    ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(buf));
                    loginUserInfo = (LoginUserInfo) ois.readObject();
                    ois.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // When readObject or the cast throws, the assignment never happens, so
                    // loginUserInfo stays null and the next row is tried.
                    continue;
                }
                break;
            }
            cursor.close();
        }

        return loginUserInfo;
    }
}
