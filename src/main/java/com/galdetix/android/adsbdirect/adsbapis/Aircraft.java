/*
 * Holds one aircraft record deserialized from an ADS-B server reply and turns it into a CoT event
 * placed at the aircraft. toCotEvent normalizes the identifying strings and asks AircraftIcons for
 * the display name, category and CoT type. It then picks an altitude by data source and assembles
 * the point, detail children and timing into the event. data_source decides the altitude path,
 * which slot the fixed accuracy guess fills and whether a radio detail is added, and toString
 * shows the altitude field that path relies on.
 */
package com.galdetix.android.adsbdirect.adsbapis;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import talvator.sdrprovider.AircraftIcons;

import com.galdetix.android.adsbdirect.AdsbAircraftMonitor;
import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.conversions.Span;
import com.galdetix.coremap.conversions.SpanUtilities;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.cot.event.CotPoint;
import com.galdetix.coremap.maps.conversion.EGM96;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class represents a single aircraft as it is read from ADSB servers
 */
@SuppressWarnings({"unused", "SpellCheckingInspection",
                   "CanBeFinal", "FieldCanBeLocal"})
public class Aircraft {

    // For ADSBHub data this value takes the slot that nac_p takes for other sources, and nac_p
    // moves to the other slot.
    public final static double CE_LE_GUESS_VALUE_ADSBHUB = 304.6;

    // Only a comparison with ADSBHub is made, so null or any other mode follows the non-ADSBHub
    // paths.
    public AdsbAircraftMonitor.ServerMode data_source;

    // Marks a value that was never received, and toCotEvent compares it exactly, so the altitude
    // defaults must keep using this same constant.
    public static double UNKNOWN = 9999999.0;

    public String hex = "";

    public String type = "";

    public double version;

    public String flight = "";

    public String r = "";

    public String t = "";

    public double lat;

    public double lon;

    public int icao;

    // Barometric altitude could be either a number or the string "ground"
    public double alt_geom = UNKNOWN;
    public String alt_baro = null;

    public double gs = UNKNOWN;

    public double track = UNKNOWN;

    public double rssi;

    public String squawk = "";

    public String category = "";

    public double nac_p = UNKNOWN;
    public double nac_v = UNKNOWN;


    @SuppressLint("DefaultLocale")
    public CotEvent toCotEvent(Map<String, String> overrideMap) {
        // Returns null when either coordinate is NaN. A null override map is replaced by an empty
        // one so the AircraftIcons lookups and the ICON lookup always get a map.
        if(Double.isNaN(this.lat) || Double.isNaN(this.lon)) {
            return null;
        }

        // Avoid npe when no map passed in.
        final Map<String, String> localMap = overrideMap == null ? new HashMap<>() :  overrideMap;

        // "stale" is based on the timer tick.
        CoordinatedTime time = new CoordinatedTime();
        // The event goes stale three timer ticks after creation; with a 5000 ms tick that is 15000
        // ms.
        int staleMilli = AdsbAircraftMonitor.TIMER_MILLIS * 3;

        // Normalize the identifying fields to trimmed upper case
        // so they are easier to parse in other systems

        String hexTemp = hex;
        // An empty or null hex falls back to the numeric icao field, so icao 11160000 becomes
        // "11160000".
        if (TextUtils.isEmpty(hex)) {
            hexTemp = String.valueOf(icao);
        }

        String registrationTemp = r;
        String callsign = flight;
        String categoryTemp = category;
        String squawkTemp = squawk;
        String typeTemp = t;

        hexTemp = (hexTemp != null) ? hexTemp.trim().toUpperCase() : null;
        registrationTemp = (registrationTemp != null) ? registrationTemp.trim().toUpperCase() : null;
        callsign = (callsign != null) ? callsign.trim().toUpperCase() : null;
        categoryTemp = (categoryTemp != null) ? categoryTemp.trim().toUpperCase() : null;
        squawkTemp = (squawkTemp != null) ? squawkTemp.trim().toUpperCase() : null;
        typeTemp = (typeTemp != null) ? typeTemp.trim().toUpperCase() : null;

        // The uid comes from the trimmed, upper-cased hex, so " a1b2c3 " and "A1B2C3" both give
        // "ICAOA1B2C3" and map to one event uid.
        String uid = "ICAO" + hexTemp;
        String[] displayNames = AircraftIcons.resolveCallsign(hexTemp, registrationTemp, categoryTemp, callsign, localMap);
        // Element 1 of the resolved names fills both the UID Droid attribute and the contact
        // callsign.
        String displayName = displayNames[1];

        String categoryDescription = AircraftIcons.categoryFromType(categoryTemp, localMap);
        String cotTypeStr = AircraftIcons.getCotType(hexTemp, categoryDescription, callsign, localMap);

        boolean adsbhub_source = data_source == AdsbAircraftMonitor.ServerMode.ADSBHub;
        double hae = 0.0;
        double baroAlt = UNKNOWN;
        try {
            // alt_baro may be "ground" or null, and either makes parseDouble throw, which leaves
            // baroAlt at UNKNOWN.
            baroAlt = Double.parseDouble(alt_baro);
        }catch(Exception ignored) {}

        // Only ADSBHub data with a numeric barometric altitude uses it: 10000 ft becomes 3048 m,
        // and EGM96 shifts that height from the geoid to the ellipsoid. Every other case,
        // including ADSBHub reporting ground, uses alt_geom.
        if(adsbhub_source && baroAlt != UNKNOWN) {
            hae = EGM96.getHAE(this.lat, this.lon, SpanUtilities.convert(baroAlt, Span.FOOT, Span.METER));
        }else {
            hae = AircraftIcons.toMeters(alt_geom);
        }

        CotPoint cotPoint = new CotPoint(new GeoPoint(
                this.lat,
                this.lon,
                hae,
                GeoPoint.AltitudeReference.HAE,
                adsbhub_source ? CE_LE_GUESS_VALUE_ADSBHUB : nac_p,
                adsbhub_source ? nac_p : CE_LE_GUESS_VALUE_ADSBHUB));

        CotDetail uidDetail = new CotDetail("UID");
        uidDetail.setAttribute("Droid", displayName);

        CotDetail contactDetail = new CotDetail("contact");
        contactDetail.setAttribute("callsign", displayName);

        CotDetail trackDetail = new CotDetail("track");
        trackDetail.setAttribute("course", String.format(Locale.US, "%.2f", track));

        // ATAK uses meters per second as the default unit
        String speed = String.format(Locale.US, "%.2f", AircraftIcons.knotsToMetersPerSecond(gs));
        trackDetail.setAttribute("speed", speed);

        CotDetail cotDetail = new CotDetail();
        cotDetail.setAttribute("uid", uid);
        cotDetail.addChild(uidDetail);
        cotDetail.addChild(contactDetail);
        cotDetail.addChild(trackDetail);

        final String icon = localMap.get("ICON");
        // A non-empty ICON entry in the override map adds a usericon detail naming that icon set
        // path.
        if(!TextUtils.isEmpty(icon)) {
            CotDetail usericon = new CotDetail("usericon");
            usericon.setAttribute("iconsetpath", icon);
            cotDetail.addChild(usericon);
        }

        CotDetail flowTags = new CotDetail("_flow-tags_");
        flowTags.setAttribute("adsb-direct", time.toString());
        cotDetail.addChild(flowTags);

        // The rssi radio detail is added for every source except ADSBHub.
        if(!adsbhub_source) {
            CotDetail radio = new CotDetail("_radio");
            radio.setAttribute("rssi", Double.toString(rssi));
            radio.setAttribute("gps", "true");
            cotDetail.addChild(radio);
        }

        CotDetail linkDetail = new CotDetail("link");
        linkDetail.setAttribute("relation", "p-p");
        // Ties the event to this device's uid.
        linkDetail.setAttribute("uid", MapView.getDeviceUid());
        linkDetail.setAttribute("type", "a-f-G-U");
        cotDetail.addChild(linkDetail);

        CotDetail remarks = new CotDetail("remarks");

        // The first field is the raw hex as received, before the icao fallback and trimming. The
        // other fields are the normalized values.
        String remarksStr = String.format("%s ICAO: %s REG: %s Flight: %s Type: %s Squawk: %s DO-260B Category: %s     #adsbdirect",
                hex, hexTemp, registrationTemp,
                callsign, typeTemp, squawkTemp, categoryDescription);

        remarks.setInnerText(remarksStr);
        cotDetail.addChild(remarks);

        CotEvent cotEvent = new CotEvent();
        cotEvent.setVersion("2.0");
        cotEvent.setType(cotTypeStr);
        cotEvent.setUID(uid);
        cotEvent.setHow("m-g");
        cotEvent.setTime(time);
        cotEvent.setStart(time);
        cotEvent.setStale(time.addMilliseconds(staleMilli));
        cotEvent.setPoint(cotPoint);
        cotEvent.setDetail(cotDetail);

        return cotEvent;
    }

    @Override
    @NonNull
    public String toString() {
        // Shows alt_baro for ADSBHub and alt_geom otherwise, matching the fields toCotEvent takes
        // altitude from.
        return flight + ": " + squawk + " (" + this.lat + "," + this.lon + "," +
                ((data_source == AdsbAircraftMonitor.ServerMode.ADSBHub) ? this.alt_baro : this.alt_geom) + ")";
    }
}
