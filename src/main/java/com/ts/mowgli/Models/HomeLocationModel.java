/*
 * Holds the data for one spot as a serializable bean: id, name, beacon UUID, tag, favourite flag,
 * description, images, location, list image and lists of video and audio entries. Spots nest
 * through sub_spots, which holds more instances of this same class, so one object can carry a
 * whole tree that is written out together when serialized.
 */
package com.ts.mowgli.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class HomeLocationModel implements Serializable {
    private int location_id;
    private String spot_name;
    private UUID beacon_uuid;
    private String tag_name;
    /**
     * Boxed Boolean, so it stays null until set, and unboxing the result of getFavourite() into a
     * boolean then throws a NullPointerException.
     */
    private Boolean favourite;
    private String about;
    /**
     * Unlike video and audios, this list and sub_spots start as null, so callers must check before
     * iterating.
     */
    private ArrayList<SpotImagesModel> spot_images;
    /**
     * Public as well as reachable through its accessors; serializing a spot also writes every
     * nested spot, so each element type held here must itself be serializable.
     */
    public ArrayList<HomeLocationModel> sub_spots;
    private ArrayList<VideoModel> video = new ArrayList<>();
    private LocationModel location;
    private String spot_list_image;
    private ArrayList<VideoModel> audios = new ArrayList<>();

    public int getLocation_id() {
        return location_id;
    }

    public void setLocation_id(int location_id) {
        this.location_id = location_id;
    }

    public String getSpot_name() {
        return spot_name;
    }

    public void setSpot_name(String spot_name) {
        this.spot_name = spot_name;
    }

    public UUID getBeacon_uuid() {
        return beacon_uuid;
    }

    public void setBeacon_uuid(UUID beacon_uuid) {
        this.beacon_uuid = beacon_uuid;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public Boolean getFavourite() {
        return favourite;
    }

    public void setFavourite(Boolean favourite) {
        this.favourite = favourite;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public ArrayList<SpotImagesModel> getSpot_images() {
        return spot_images;
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list show
     * through this model; the other list setters behave the same way.
     */
    public void setSpot_images(ArrayList<SpotImagesModel> spot_images) {
        this.spot_images = spot_images;
    }

    public ArrayList<HomeLocationModel> getSub_spots() {
        return sub_spots;
    }

    public void setSub_spots(ArrayList<HomeLocationModel> sub_spots) {
        this.sub_spots = sub_spots;
    }

    public ArrayList<VideoModel> getVideo() {
        return video;
    }

    public void setVideo(ArrayList<VideoModel> video) {
        this.video = video;
    }

    public LocationModel getLocation() {
        return location;
    }

    public void setLocation(LocationModel location) {
        this.location = location;
    }

    public String getSpot_list_image() {
        return spot_list_image;
    }

    public void setSpot_list_image(String spot_list_image) {
        this.spot_list_image = spot_list_image;
    }

    public ArrayList<VideoModel> getAudios() {
        return audios;
    }

    public void setAudios(ArrayList<VideoModel> audios) {
        this.audios = audios;
    }
}
