/*
 * Plain data holder filled by the ObjectMapper in loadDatatoFields.
 * navToSpecificScreenonNotification reads it to map a ranged beacon to a spot id.
 */
package com.ts.mowgli.Models;

import java.util.ArrayList;

/**
 * A beacon of the data: the region it is ranged in, its UUID, major and minor, and the spot it
 * stands in. A top-level entry also lists the beacons of its sub-spots in sublocations.
 */
public class BeaconModel {
    private String region_name;
    private String uuid;
    private int major;
    private int minor;
    private int location_id;
    /**
     * Starts empty, so an entry whose data lacks sublocations can still be looped over without a
     * null check.
     */
    private ArrayList<BeaconModel> sublocations = new ArrayList<>();

    public String getRegion_name() {
        return region_name;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getLocation_id() {
        return location_id;
    }

    public ArrayList<BeaconModel> getSublocations() {
        return sublocations;
    }
}
