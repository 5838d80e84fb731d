/*
 * Holds one frame's id, owning user id, alias, type and serial number, as filled from an outline
 * element's attributes by the XML frame parser; any field may be null when its attribute was
 * absent. getName and setName read and write alias, and being Serializable, all five String fields
 * travel together.
 */
package com.galvatec.mobile.model;

import java.io.Serializable;

public class FrameInfoBean implements Serializable {

    private String id;
    private String user_id;
    private String alias;
    private String type;
    private String serial_number;

    public FrameInfoBean() {
    }

    /**
     * Leaves user_id and type null; set them afterwards with their setters if needed.
     */
    public FrameInfoBean(String id, String alias, String serial_number) {
        super();
        this.id = id;
        this.alias = alias;
        this.serial_number = serial_number;
    }

    public String getUserID() {
        return user_id;
    }

    public void setUserID(String user_id) {
        this.user_id = user_id;
    }

    public String getID() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return alias;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String alias) {
        this.alias = alias;
    }

    public String getSN() {
        return serial_number;
    }

    public void setSN(String serial_number) {
        this.serial_number = serial_number;
    }

}
