/*
 * Holds a spot's postal address and coordinates as read from the spot data. Only getters are
 * exposed, so the rest of the app can read it but not change it.
 */
package com.ts.mowgli.Models;

import java.io.Serializable;

/**
 * Where a spot is. Serializable, because it travels inside HomeLocationModel and as MapViewActivity's
 * "locationDetails" extra.
 */
public class LocationModel implements Serializable {
    private String location_address;
    private String location_city;
    private String location_country;
    /**
     * A coordinate missing from the data stays 0.0.
     */
    private double location_lat;
    private double location_long;

    public String getLocation_address() {
        return location_address;
    }

    public String getLocation_city() {
        return location_city;
    }

    public String getLocation_country() {
        return location_country;
    }

    public double getLocation_lat() {
        return location_lat;
    }

    public double getLocation_long() {
        return location_long;
    }
}
