package com.melrara.acceleration.meter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.melrara.acceleration.meter.R;
import com.melrara.acceleration.meter.database.CRUD;
import com.melrara.acceleration.meter.database.SpeedList;
import com.melrara.acceleration.meter.database.SpeedsMax;

import adnetwork.AdNetwork;

/**
 * Settings, units, sound, screen and ads shared by every screen.
 */
public class AppUtilities {

    public static AppUtilities instance = new AppUtilities();

    /**
     * Index into units: 0 km/h, 1 mph, in the order of R.array.units.
     */
    public static int unitMeasuring = 0;
    public static String[] units = {"km/h", "mph"};

    private static final String PREFS = "CAR_SPEED_TEST_SETTINGS";
    private static final String PREF_UNIT = "unit";
    private static final String PREF_NIGHT_VISION = "nightVision";
    private static final String PREF_SOUND = "sound";

    /**
     * House ad, filled by loadResourcesSTX.
     */
    public Bitmap AD_IMAGE;
    public String IMAGE_URL;

    // ------------------------ Ads ----------------//

    public void loadResourcesSTX() {
        AD_IMAGE = AdNetwork.houseAdImage();
        IMAGE_URL = AdNetwork.HOUSE_AD_LINK;
    }

    public void loadBannerAd(Activity activity) {
        AdNetwork.showBanner(activity);
    }

    // ------------------------ Settings ----------------//

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getPrefSelectedUnit(Context context) {
        return getPrefs(context).getInt(PREF_UNIT, 0);
    }

    public void setPrefSelectedUnit(Context context, int unit) {
        getPrefs(context).edit().putInt(PREF_UNIT, unit).apply();
    }

    public boolean getPrefNightVision(Context context) {
        return getPrefs(context).getBoolean(PREF_NIGHT_VISION, false);
    }

    public void setPrefNightVision(Context context, boolean nightVision) {
        getPrefs(context).edit().putBoolean(PREF_NIGHT_VISION, nightVision).apply();
    }

    public boolean getPrefSoundStatus(Context context) {
        return getPrefs(context).getBoolean(PREF_SOUND, true);
    }

    public void setPrefSoundStatus(Context context, boolean soundStatus) {
        getPrefs(context).edit().putBoolean(PREF_SOUND, soundStatus).apply();
    }

    // ------------------------ Sound and screen ----------------//

    /**
     * The system click, while the sound setting is on.
     */
    public void playClickSound(Context context) {
        if (getPrefSoundStatus(context)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }

    public void setNightMode(Activity activity) {
        int color = getPrefNightVision(activity) ? R.color.nightVision : R.color.dayVision;
        activity.findViewById(R.id.bgSpeedTimeView_id).setBackgroundColor(ContextCompat.getColor(activity, color));
    }

    public void wakeLock(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // ------------------------ Units and targets ----------------//

    public String getUnit() {
        return units[unitMeasuring];
    }

    /**
     * Converts a GPS speed in m/s to the selected unit.
     */
    public double getSpeedByUnit(double metersPerSecond) {
        return unitMeasuring == 1 ? metersPerSecond * 2.2369362920544 : metersPerSecond * 3.6;
    }

    /**
     * The default target, "0 - 100 km/h" or "0 - 60 mph".
     */
    public String getDefMax() {
        return "0 - " + (unitMeasuring == 1 ? 60 : 100) + " " + getUnit();
    }

    /**
     * Reads N back from a target text "0 - N unit".
     */
    public int getNumberFromMax(String max) {
        return Integer.parseInt(max.split(" ")[2]);
    }

    /**
     * Index of a target text in the picker of 10..300 in steps of 10.
     */
    public int getIndexOfSelect(String max) {
        return getNumberFromMax(max) / 10 - 1;
    }

    /**
     * Time the saved run took to reach its chosen target: the duration of its speed_list row at
     * that limit.
     */
    public String getSpeedMaxDurbySelected(SpeedsMax speedsMax, Context context) {
        for (SpeedList speedList : new CRUD(context).getAllFromSpeedListByMaxId(speedsMax.getId())) {
            if (speedList.getLimit() == speedsMax.getLimit()) {
                return speedList.getDuration();
            }
        }
        return "";
    }
}
