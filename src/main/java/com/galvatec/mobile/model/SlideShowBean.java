package com.galvatec.mobile.model;

import java.io.Serializable;

/**
 * Holds one photo entry read from an "outline" or "photo" element: the thumbnail is the image and
 * url the full-size picture.
 */
public class SlideShowBean implements Serializable {

    private String id;
    private String name;
    private String image;
    private String fullUrl;
    private String user_id;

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

    public String getfullUrl() {
        return fullUrl;
    }

    public void setfullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public String getUserID() {
        return user_id;
    }

    public void setUserID(String user_id) {
        this.user_id = user_id;
    }

}
