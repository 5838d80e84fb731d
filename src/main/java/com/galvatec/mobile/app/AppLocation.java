package com.galvatec.mobile.app;

import android.app.Application;

import com.galvatec.photo.util.Res;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application. It remembers which screen a photo was opened from (enter: 1 local photos,
 * 2 linked frame, 3 cloud album, 0 none), hands its context to AppConfig and Res and initialises
 * the image loader once.
 */
public class AppLocation extends Application {

    private int enter = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.instance().setContext(getApplicationContext());
        Res.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public int getEnter() {
        return enter;
    }

    public void setEnter(int enter) {
        this.enter = enter;
    }

}
