/*
 * Holds one day's prayer times as public fields, which DatabaseHandler.solat_values copies into
 * the waktu_solat columns; area and a separately passed date string form the row's key.
 */
package com.bravivex.lib;

/**
 * One day's prayer times for an area: a row of the prayer-time cache.
 */
public class Contact {
    public int id;
    public String area;
    public int day, month, year;
    /**
     * Kept as text; DSolatCalc.from_strings later parses forms such as "05:58" or "5:58 am".
     */
    public String imsak, subuh, syuruk, zohor, asar, maghrib, isyak;

    public Contact(int id, String area, int day, int month, int year, String imsak, String subuh, String syuruk,
                   String zohor, String asar, String maghrib, String isyak) {
        this.id = id;
        this.area = area;
        this.day = day;
        this.month = month;
        this.year = year;
        this.imsak = imsak;
        this.subuh = subuh;
        this.syuruk = syuruk;
        this.zohor = zohor;
        this.asar = asar;
        this.maghrib = maghrib;
        this.isyak = isyak;
    }
}
