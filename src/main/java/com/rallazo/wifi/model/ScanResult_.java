/*
 * Defines the Room entity for the scanresult table, mirroring the public fields of Android's
 * ScanResult. convertTo copies a platform scan result into this object for storage, and
 * convertFrom builds a new platform ScanResult from a stored row.
 */
package com.rallazo.wifi.model;

import android.net.wifi.ScanResult;

import androidx.room.Entity;

import com.rallazo.wifi.model.appextension.ScanResultApp;

@Entity(tableName = "scanresult")
public class ScanResult_ extends ScanResultApp {

    public String BSSID;

    public String SSID;

    public String capabilities;

    public int centerFreq0;

    public int centerFreq1;

    public int channelWidth;

    public int frequency;

    public int level;

    public String operatorFriendlyName;


    public long timestamp;


    public String venueName;


    /**
     * Overwrites and returns this same object rather than a new one, so a caller that reuses one
     * instance gets all of its fields replaced on each call.
     */
    public ScanResult_ convertTo(ScanResult scanResult){

        ScanResult_ b = this;

        b.BSSID = scanResult.BSSID;

        b.SSID = scanResult.SSID;

        b.capabilities = scanResult.capabilities;

        b.centerFreq0 = scanResult.centerFreq0;

        b.centerFreq1 = scanResult.centerFreq1;

        b.channelWidth = scanResult.channelWidth;

        b.frequency = scanResult.frequency;

        b.level = scanResult.level;

        // ScanResult exposes operatorFriendlyName and venueName as CharSequence, so they are cast
        // to String to fit this entity's TEXT columns.
        b.operatorFriendlyName = (String) scanResult.operatorFriendlyName;

        b.timestamp = scanResult.timestamp;

        b.venueName = (String) scanResult.venueName;



        return b;
    }

    /**
     * Reads only the argument, never this object's fields, and fills a newly created ScanResult.
     */
    public ScanResult convertFrom(ScanResult_ scanResult){

        ScanResult b = new ScanResult();

        b.BSSID = scanResult.BSSID;

        b.SSID = scanResult.SSID;

        b.capabilities = scanResult.capabilities;

        b.centerFreq0 = scanResult.centerFreq0;

        b.centerFreq1 = scanResult.centerFreq1;

        b.channelWidth = scanResult.channelWidth;

        b.frequency = scanResult.frequency;

        b.level = scanResult.level;

        b.operatorFriendlyName = scanResult.operatorFriendlyName;

        b.timestamp = scanResult.timestamp;

        b.venueName = scanResult.venueName;



        return b;
    }

}
