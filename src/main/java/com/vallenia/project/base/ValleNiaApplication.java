package com.vallenia.project.base;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.litepal.LitePal;

public class ValleNiaApplication extends Application {

    public static ValleNiaApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // ImageLoader.getInstance() and DataSupport are used across the app without their own
        // setup, so both are initialised here once.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        LitePal.initialize(this);
    }
}
