/*
 * Static helpers that read and write scan records through the scanResult accessor of AppDatabase,
 * which each call looks up from the given context. insert and idemUpdate set last_update to now
 * and erased to false before writing. idemUpdate inserts or updates by BSSID after a linear search
 * of the stored list. The single-record getters return a blank record instead of null, while
 * getList and delete hand the database result straight back.
 */
package com.rallazo.wifi.model.factory;

import android.content.Context;

import com.rallazo.stuff.DebugManager;
import com.rallazo.wifi.model.AppDatabase;
import com.rallazo.wifi.model.ScanResult_;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ScanResultFactory {

    public static ScanResult_ insert(Context context, ScanResult_ o) {
        // A null record returns null before the database is opened.
        if (o == null) return null;
        AppDatabase db = AppDatabase.getDb(context);
        // The caller's object is changed in place, so the returned reference is the same instance,
        // now stamped.
        o.last_update = new Date();
        o.erased = false;
        db.scanResult().insert(o);
        return o;
    }

    public static ScanResult_ getBySSID(Context context, String id) {
        AppDatabase db = AppDatabase.getDb(context);
        ScanResult_ o = db.scanResult().getBySSID(id);
        // Callers never get null here: a missing SSID yields an empty record, so they must test
        // its fields rather than the reference.
        return (o == null) ? new ScanResult_() : o;
    }

    public static ScanResult_ getFirst(Context context) {
        AppDatabase db = AppDatabase.getDb(context);
        ScanResult_ o = db.scanResult().getFirst();
        return (o == null) ? new ScanResult_() : o;
    }

    public static List<ScanResult_> getList(Context context) {
        AppDatabase db = AppDatabase.getDb(context);
        return db.scanResult().getListOrder();
    }

    public static int delete(Context context, ScanResult_ scanResult) {
        AppDatabase db = AppDatabase.getDb(context);
        return db.scanResult().delete(scanResult);
    }

    public static int updateErrorCount(Context context, ScanResult_ scanResult) {
        AppDatabase db = AppDatabase.getDb(context);
        // The count rises on the caller's object first, then only that value is written to rows
        // with its BSSID. For example, 2 becomes 3 both in memory and in storage. The result is
        // whatever the accessor's update returns.
        scanResult.error_count = scanResult.error_count + 1L;
        return db.scanResult().updateErrorCount(scanResult.BSSID, scanResult.error_count);
    }

    public static ScanResult_ idemUpdate(Context context, ScanResult_ o) {
        AppDatabase db = AppDatabase.getDb(context);
        if (o == null)
            return null;
        // Every stored row is loaded and compared, so the cost grows with the table size.
        Iterator<ScanResult_> iterator = db.scanResult().getListOrder().iterator();
        boolean found = false;
        while (iterator.hasNext()) {
            ScanResult_ stored = iterator.next();
            DebugManager.v("ScanResultFactory", stored.BSSID + " - " +  o.BSSID);
            if (stored.BSSID.equals(o.BSSID)) {
                found = true;
                stored.last_update = new Date();
                stored.erased = false;
                stored.BSSID = o.BSSID;
                stored.SSID = o.SSID;
                stored.capabilities = o.capabilities;
                stored.centerFreq0 = o.centerFreq0;
                stored.centerFreq1 = o.centerFreq1;
                stored.channelWidth = o.channelWidth;
                stored.frequency = o.frequency;
                stored.level = o.level;
                stored.timestamp = o.timestamp;
                // The break means only the first row with a matching BSSID is updated, even if
                // several share it.
                db.scanResult().update(stored);
                break;
            }
        }
        if (!found) {
            // With no BSSID match, the record is stored as new, just as insert does.
            o.last_update = new Date();
            o.erased = false;
            db.scanResult().insert(o);
        }
        // Both paths return the caller's object; on the update path it is not stamped, because
        // only the stored copy got the new last_update.
        return o;
    }

}
