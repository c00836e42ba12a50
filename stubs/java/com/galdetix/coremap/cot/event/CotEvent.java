/*
 * Stand-in for the map host application's CoT event; it prints as CoT XML.
 */
package com.galdetix.coremap.cot.event;

import com.galdetix.coremap.maps.time.CoordinatedTime;

public class CotEvent {
    private String version;
    private String type;
    private String uid;
    private String how;
    private CoordinatedTime time;
    private CoordinatedTime start;
    private CoordinatedTime stale;
    private CotPoint point;
    private CotDetail detail;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public String getUID() {
        return uid;
    }

    public void setHow(String how) {
        this.how = how;
    }

    public void setTime(CoordinatedTime time) {
        this.time = time;
    }

    public void setStart(CoordinatedTime start) {
        this.start = start;
    }

    public void setStale(CoordinatedTime stale) {
        this.stale = stale;
    }

    public void setPoint(CotPoint point) {
        this.point = point;
    }

    public CotPoint getPoint() {
        return point;
    }

    public void setDetail(CotDetail detail) {
        this.detail = detail;
    }

    public CotDetail getDetail() {
        return detail;
    }

    /** An event needs a type, a uid, its times and a point. */
    public boolean isValid() {
        return type != null && !type.isEmpty() && uid != null && !uid.isEmpty()
                && time != null && start != null && stale != null && point != null;
    }

    @Override
    public String toString() {
        return "<event version=\"" + version + "\" uid=\"" + CotDetail.escape(uid) + "\" type=\""
                + CotDetail.escape(type) + "\" how=\"" + how + "\" time=\"" + time + "\" start=\""
                + start + "\" stale=\"" + stale + "\">" + point + (detail == null ? "" : detail)
                + "</event>";
    }
}
