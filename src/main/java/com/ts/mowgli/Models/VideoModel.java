/*
 * Serializable, read-only record of one media item of a spot. It offers getters only, and every
 * field is a plain string, duration included, so nothing is parsed or checked here.
 */
package com.ts.mowgli.Models;

import java.io.Serializable;

/**
 * A video or an audio of a spot. share_url names the file on the media server (the base_url and
 * base_url_audio formats); thumbnail_url is a mipmap name.
 */
public class VideoModel implements Serializable {
    private String name;
    private String duration;
    private String share_url;
    private String url;
    private String thumbnail_url;

    public String getName() {
        return name;
    }

    public String getDuration() {
        return duration;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }
}
