package com.galvatec.mobile.model;

/**
 * One row of WifiFrameDBHelper's application table.
 */
public class AppInfo {

    public String packagename;

}
