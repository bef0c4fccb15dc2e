package com.rallazo.wifi.model.appextension;

import androidx.room.PrimaryKey;

import java.util.Date;

public class ScanResultApp {

    @PrimaryKey(autoGenerate = true)
    public Long id;
    /**
     * Defaults make a new object count as not erased and error-free.
     */
    public Boolean erased = false;
    public Date last_update;
    public Long error_count = 0l;
}
