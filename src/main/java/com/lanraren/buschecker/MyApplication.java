package com.lanraren.buschecker;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.lanraren.buschecker.data.DataSource;
import com.lanraren.buschecker.providers.DataProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app: creates its preferences, data provider, data source and job dispatcher at start.
 */
public class MyApplication extends Application {

    public static MyApplication instance;

    private boolean initialized;
    private SharedPreferences preferences;
    private DataProvider dataProvider;
    private DataSource dataSource;
    private FirebaseJobDispatcher jobDispatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataProvider = new DataProvider(this, preferences);
        dataSource = new DataSource();
        jobDispatcher = new FirebaseJobDispatcher(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        initialized = true;
    }

    /**
     * True once the start has finished; onCreate does all of it, before any component runs.
     */
    public boolean blockUntilInitialized() {
        return initialized;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public DataProvider getDataProvider() {
        return dataProvider;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public FirebaseJobDispatcher getJobDispatcher() {
        return jobDispatcher;
    }

    /**
     * The fewest characters that a place search is sent for.
     */
    public int getMinSearchChars() {
        return 3;
    }
}
