/*
 * Holds the running Application in a static field so code without a Context can reach it. It also
 * keeps a static list of live activities that callers update in pairs through trackActivity.
 */
package app.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The application. It keeps the instance for code without a context (requests, preferences) and the
 * list of live activities, which BaseActivity reports from onCreate to onDestroy.
 */
public class App extends Application
{
    private static App instance;
    /**
     * Static, so it outlives any single activity; remove on an activity that is not listed leaves
     * the list unchanged.
     */
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before any activity is created, so getContext works from activities, but a call
        // before this point finds instance null.
        instance = this;
    }

    /** Null before the application is created. */
    public static App getInstance()
    { return instance; }

    public static Context getContext()
    { return instance.getApplicationContext(); }

    public static void trackActivity(Activity activity, boolean added)
    {
        if (added) activities.add(activity);
        else activities.remove(activity);
    }
}
