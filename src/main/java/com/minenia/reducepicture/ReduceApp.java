/*
 * Application-wide state loaded from the inherited preferences at start: the theme style id, the
 * saved resize mode and the ad-free flag. Each setter updates its field and writes the same value
 * back to preferences with apply(), which writes asynchronously, so field and stored value stay in
 * step. getTracker lazily creates one analytics Tracker per TrackerType and caches it for later
 * calls. getSaveDirectory and getResizeOptions supply the output folder and the default resize
 * extras.
 */
package com.minenia.reducepicture;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.kuaisuyasuotupiangongju.hgf.R;
import com.minenia.utlib.android.BaseApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

public class ReduceApp extends BaseApplication {
    /**
     * Cache of trackers keyed by TrackerType; getTracker is synchronized, so two threads cannot
     * create two trackers for one type.
     */
    HashMap trackers = new HashMap();
    public static int launchCount = 0;
    int themeResId;
    int savedSizeOption;
    boolean adFree;
    boolean pickMode;
    boolean menuKeyPatched;

    public synchronized Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // APP_TRACKER is built from a tracking id string, GLOBAL_TRACKER from the
            // global_tracker XML config, and every other type from the ecommerce_tracker config.
            Tracker t = trackerId == TrackerType.APP_TRACKER ? analytics.newTracker("UA-00000000-0") : trackerId == TrackerType.GLOBAL_TRACKER ? analytics.newTracker(R.xml.global_tracker) : analytics.newTracker(R.xml.ecommerce_tracker);
            trackers.put(trackerId, t);
        }
        return (Tracker) trackers.get(trackerId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        themeResId = getThemeResId();
        adFree = preferences.getBoolean("PREMIUM", false);
        savedSizeOption = preferences.getInt(AppKeys.PREF_RESIZE_MODE, 0);

        menuKeyPatched = false;
        // Force the overflow menu even on devices with a hardware menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Reflection sets the platform's private sHasPermanentMenuKey to false on this
            // ViewConfiguration, so the framework reports no permanent menu key. If the field does
            // not exist, getDeclaredField throws, and the catch only prints the trace.
            Field field = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (field != null) {
                field.setAccessible(true);
                field.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getThemeResId(){
        String theme =  preferences.getString("pref_theme", "Default");
        // An empty stored value falls back to Default, giving the style name ReduceDefaultTheme; a
        // stored value Dark would give ReduceDarkTheme.
        if(TextUtils.isEmpty(theme))theme = "Default";
        String themeName = "Reduce"+theme+"Theme";
        int resId = getResources().getIdentifier(themeName, "style", getPackageName());
        // getIdentifier returns 0 when no style has that name, so an unknown theme falls back to
        // AppKeys.DEFAULT_THEME.
        if(resId==0)
            resId = getResources().getIdentifier(AppKeys.DEFAULT_THEME, "style", getPackageName());
        return resId;
    }

    /**
     * Returns the path of AppKeys.SAVE_FOLDER under the public Pictures directory, creating the
     * folder if it is missing. Returns null when the Pictures directory is null or mkdirs fails.
     */
    public String getSaveDirectory() {
        String saveDir = null;
        File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        if (null != picDir) {
            String fDir = picDir.getPath() + File.separator + AppKeys.SAVE_FOLDER;
            File file = new File(fDir);
            if (file.exists()) {
                saveDir = file.getPath();
            } else {
                if (file.mkdirs()) {
                    saveDir = file.getPath();
                } else {
                    saveDir = null;
                }
            }
        }
        return saveDir;
    }

    /**
     * The saved resize options under the extras' names RESIZE_LONG, RESIZE_SHORT, FORMAT and EXIF,
     * with defaults when none were saved.
     */
    public Bundle getResizeOptions() {
        Bundle options = new Bundle();
        // These keys match the extras ResizeService reads. With nothing saved, the result is 1280
        // by 960, format 0 and EXIF kept.
        options.putInt("RESIZE_LONG", preferences.getInt(AppKeys.PREF_RESIZE_LONG, 1280));
        options.putInt("RESIZE_SHORT", preferences.getInt(AppKeys.PREF_RESIZE_SHORT, 960));
        options.putInt("FORMAT", preferences.getInt(AppKeys.PREF_RESIZE_FORMAT, 0));
        options.putBoolean("EXIF", preferences.getBoolean(AppKeys.PREF_RESIZE_EXIF, true));
        return options;
    }

    public void setSavedSizeOption(int option) {
        // The field changes at once; the stored value is written asynchronously by apply().
        savedSizeOption = option;
        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt(AppKeys.PREF_RESIZE_MODE, option);
        ed.apply();
    }

    public void setAdFree(boolean p) {
        adFree = p;
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean("PREMIUM", p);
        ed.apply();
    }
}
