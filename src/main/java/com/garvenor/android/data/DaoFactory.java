/*
 * Manages the local Meta database. initDataBase copies a bundled database from assets into the
 * app's database path when needed. getMetaDao lazily opens that file through greenDAO and keeps
 * one shared DaoSession for all later calls. initDataBase should therefore run before the first
 * getMetaDao, since the session keeps the database it opened.
 */
package com.garvenor.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.garvenor.android.worthbuy.util.Persist;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DaoFactory {

    /**
     * Shared by every caller and built on the first getMetaDao call.
     */
    private static DaoSession daoSession;
    /**
     * Serves as both the asset name and the database file name, so the copy lands exactly where
     * greenDAO opens it.
     */
    public static final String DB_NAME = "garvenor_new.db";

    public static MetaDao getMetaDao(Context context) {
        checkInit(context);
        return daoSession.getMetaDao();
    }

    private static void checkInit(Context context) {
        // On an SQLiteException the session stays null, and the next call tries to open the
        // database again.
        if (daoSession == null) {
            try {
                // Uses the application context, so the shared session does not hold on to the
                // calling activity.
                DBOpenHelper helper = new DBOpenHelper(context.getApplicationContext(), DB_NAME, null);
                DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
                daoSession = daoMaster.newSession();
            } catch (SQLiteException e) {
            }
        }
    }

    protected static class DBOpenHelper extends DaoMaster.OpenHelper {

        public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Leaves the database as it is for any version change.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Copies the bundled database from assets on first load or when the local one can't be opened;
     * a finished copy ends the first load.
     */
    public static void initDataBase(Context context) {
        // Copies when the first-load flag is set or checkDataBase fails; checkDataBase itself sets
        // the flag when the file is missing or cannot be opened.
        if (Persist.isFirstLoadMeta() || !checkDataBase(context)) {
            try {
                InputStream myInput = context.getAssets().open(DB_NAME);
                // Opening the database first creates the databases directory and the file, so the
                // FileOutputStream below has a path to write to.
                SQLiteDatabase checkDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_APPEND, null);
                checkDb.close();

                File dbFile = context.getDatabasePath(DB_NAME);
                OutputStream myOutput = new FileOutputStream(dbFile);
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1024-byte chunks until read reports the end of the asset.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
                myOutput.close();
                myInput.close();
                // The flag is cleared only after a complete copy; after an IOException it stays
                // set, so the next call copies again.
                Persist.setFirstLoadMeta(false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean checkDataBase(Context context) {
        SQLiteDatabase checkDb = null;
        boolean result = true;
        File dbFile = context.getDatabasePath(DB_NAME);
        if (!dbFile.exists()) {
            Persist.setFirstLoadMeta(true);
            result = false;
        } else {
            String myPath = dbFile.getPath();
            try {
                // Any failure to open read-write leaves checkDb null, which makes the method
                // return false.
                checkDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (SQLiteCantOpenDatabaseException e) {
                e.printStackTrace();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (checkDb != null) {
                checkDb.close();
            } else {
                Persist.setFirstLoadMeta(true);
            }

            result = checkDb != null;
        }
        return result;
    }
}
