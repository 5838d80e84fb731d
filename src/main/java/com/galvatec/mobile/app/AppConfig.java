package com.galvatec.mobile.app;

import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own (SharedPrefImp).
 * AppLocation hands it over when the application starts.
 */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    private Context context;

    public static AppConfig instance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    void setContext(Context context) {
        this.context = context;
    }

}
