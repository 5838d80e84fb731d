package com.galvatec.mobile.model;

import java.io.Serializable;

/**
 * Holds one album entry read from an "outline" element of the album list: its cover thumbnail is
 * the image, create_date the date and total the photo count.
 */
public class AlbumListBean implements Serializable {

    private String id;
    private String name;
    private String image;
    private String fullUrl;
    private String date;
    private String count;

    public String getID() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setfullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

}
