/*
 * Lets Room store Date fields as epoch-millisecond Longs and read them back, mapping null to null
 * in both directions; for example, 0L becomes the Date at the epoch and back.
 */
package com.rallazo.wifi.model;

import androidx.room.TypeConverter;

import java.util.Date;

public class Converters {
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
