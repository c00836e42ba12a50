package com.galdetix.android.adsbdirect.adsbapis;

/*
 * POJO that is used in JSON deserialization of the
 * ADSBx aircraft objects.
 */
@SuppressWarnings("unused")
public class AdsbResponse {

    /**
     * Both arrays are mapped because servers may use either field name for the aircraft list;
     * either one may be null.
     */
    public Aircraft[] aircraft;
    public Aircraft[] ac;
    public double ctime;
    public double ptime;
    public double now;
    public double total;
    public double resultCount;
}
