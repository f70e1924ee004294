/*
 * Keeps one RuntimeInfo object in the runtimetable table as a Java-serialized blob and reads it
 * back. A save first empties the table and resets its AUTOINCREMENT counter, then inserts one row,
 * so after a successful save the table holds only the new object. A read walks the rows and
 * returns the first one that deserializes. Every database call goes through the DBHelper
 * singleton, built from the application context.
 */
package com.vallenia.project.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallenia.project.bean.RuntimeInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class RuntimeInfoDB {

    private Context context;

    public RuntimeInfoDB (Context context) {
        // Keeping the application context instead of the caller's means an Activity is not held
        // alive through this object.
        this.context = context.getApplicationContext();
    }

    // 保存新的数据
    public void saveRuntimeInfo(RuntimeInfo runtimeInfo) {

        //把表数据清空
        clearFeedTable();

        // The object is serialized in memory so the bytes can be bound as a BLOB; if RuntimeInfo
        // cannot be serialized, the exception is caught after the table was already cleared,
        // leaving it empty.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(runtimeInfo);
            oos.flush();
            byte[] buf = baos.toByteArray();
            oos.close();
            baos.close();

            SQLiteDatabase db = DBHelper.getInstens(context).getWritableDatabase();
            // Passing the bytes through a bound argument stores them as a blob, not as SQL text.
            db.execSQL("insert into runtimetable (runtimetabledata) values(?)",new Object[]{buf});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RuntimeInfo getRuntimeInfo() {
        SQLiteDatabase db = DBHelper.getInstens(context).getReadableDatabase();
        RuntimeInfo runtimeInfo = null;

        // Returns null when the table is empty or no row deserializes.
        Cursor cursor = db.rawQuery("select * from runtimetable", null);
        if (cursor != null) {
            while(cursor.moveToNext()) {
                byte[] buf = cursor.getBlob(cursor.getColumnIndex("runtimetabledata"));
                ByteArrayInputStream bais = new ByteArrayInputStream(buf);
                try {
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    runtimeInfo = (RuntimeInfo) ois.readObject();
                    ois.close();
                    bais.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // 当前行无法读取，尝试下一行
                    continue;
                }
                // Reached only after a successful read, so the first readable row wins.
                break;
            }

            cursor.close();
        }

        return runtimeInfo;
    }

    private void clearFeedTable () {
        SQLiteDatabase db = DBHelper.getInstens(context).getReadableDatabase();
        // Runs before the insert in saveRuntimeInfo so that only one row remains.
        db.execSQL("DELETE FROM runtimetable;");
        revertSeq ();
    }

    //数据库该表被清空，则自增字段也为了从零开始
    private void revertSeq () {
        SQLiteDatabase db = DBHelper.getInstens(context).getReadableDatabase();
        // With seq reset to 0, the next AUTOINCREMENT row gets id 1.
        db.execSQL("update sqlite_sequence set seq=0 where name='runtimetable'");
    }

}
