package com.galvatec.mobile;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
