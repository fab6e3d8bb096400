package com.lanraren.buschecker;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.lanraren.buschecker.data.DataSource;
import com.lanraren.buschecker.providers.DataProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app: creates its preferences, data provider, data source and job dispatcher at start.
 */
public class MyApplication extends Application {

    public static MyApplication instance;

    private final CountDownLatch initialized = new CountDownLatch(1);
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
        initialized.countDown();
    }

    /**
     * Waits for the start to finish; false when it did not within ten seconds.
     */
    public boolean blockUntilInitialized() {
        try {
            return initialized.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return false;
        }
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
