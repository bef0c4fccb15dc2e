/*
 * Declares the Room data access operations on the scanResult table: insert, delete and update of
 * one entity, an error-count update keyed by BSSID, a wipe of all rows and four reads. Every read
 * skips rows whose erased flag is set. The ordered reads put the lowest error_count first and
 * break ties by the newest last_update.
 */
package com.rallazo.wifi.model.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.rallazo.wifi.model.ScanResult_;

import java.util.List;

@Dao
public interface ScanResultDao {

    @Insert
    Long insert(ScanResult_ scanResult);

    @Delete
    int delete(ScanResult_ scanResult);

    @Update
    int update(ScanResult_ scanResult);

    /**
     * Only non-erased rows with the given BSSID change; returns how many rows were updated.
     */
    @Query("update scanResult set error_count = :error_count where BSSID = :bssid and erased = 0")
    int updateErrorCount(String bssid, long error_count);

    @Query("DELETE FROM scanResult")
    int deleteAll();

    @Query("select * from scanResult where erased = 0")
    List<ScanResult_> getList();

    @Query("select * from scanResult where erased = 0 order by error_count asc, last_update desc")
    List<ScanResult_> getListOrder();

    @Query("select * from scanResult where erased = 0 order by error_count asc, last_update desc limit 1")
    ScanResult_ getFirst();

    @Query("select * from scanResult where SSID = :ssid and erased = 0 order by error_count asc, last_update desc limit 1")
    ScanResult_ getBySSID(String ssid);

}
