/*
 * Immutable row holder: the constructor sets every field and only getters follow, so a changed row
 * means a new WayPoint. Everything except iconID is kept as ready-to-show text, with no parsing
 * here.
 */
package com.sybevan.gpscompasslite;

/**
 * One row of the waypoints list, as WaypointActivity shows it.
 */
public class WayPoint
{
    private String name;
    private String latitude;
    private String longitude;
    /**
     * Already-formatted text; nothing here computes it from latitude and longitude.
     */
    private String distance;
    private String timeStamp;
    private int iconID;
    
    public WayPoint(String name, String latitude, String longitude, String distance, String timeStamp, int iconID)
    {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.timeStamp = timeStamp;
        this.iconID = iconID;
    }
    
    public String getName() { return name; }
    
    public String getLatitude() { return latitude; }
    
    public String getLongitude() { return longitude; }
    
    public String getDistance() { return distance; }
    
    public String getTimeStamp() { return timeStamp; }
    
    public int getIconID() { return iconID; }
}
