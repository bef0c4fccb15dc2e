/*
 * Declares the Room database holding the single scanresult table of ScanResult_ rows, with
 * Converters registered for Date fields, and hands out one lazily built instance per process.
 */
package com.rallazo.wifi.model;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.rallazo.wifi.model.dao.ScanResultDao;

@Database(entities = {ScanResult_.class}, version = 1, exportSchema = true)
@TypeConverters({Converters.class})
public abstract class AppDatabase extends RoomDatabase {

    public abstract ScanResultDao scanResult();
    private static AppDatabase db = null;

    // Name of the database file opened by Room.
    private static String DATABASE_NAME = "myscale";
    private static String BACKUP_FOLDER = "Myscale";
    private static String BACKUP_NAME = "myscalebackup";

    // Builds the database on the first call and returns that same instance on every later call.
    // TRUNCATE journaling is used, and allowMainThreadQueries lets callers such as the broadcast
    // handlers run DAO calls on any thread.
    public static AppDatabase getDb(Context context){

        if(db == null) {
            db = Room.databaseBuilder(context.getApplicationContext(),
                    AppDatabase.class, DATABASE_NAME)
                    .setJournalMode(JournalMode.TRUNCATE)
                    .addMigrations()
                    .allowMainThreadQueries()
                    .build();
        }
        return db;
    }
}
