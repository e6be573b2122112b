package com.melrara.acceleration.meter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.melrara.acceleration.meter.activities.SpeedTimeActivity;
import com.melrara.acceleration.meter.activities.StartActivity;
import com.melrara.acceleration.meter.database.CRUD;
import com.melrara.acceleration.meter.database.SpeedList;
import com.melrara.acceleration.meter.database.SpeedsMax;
import com.melrara.acceleration.meter.managers.DialogManager;
import com.melrara.acceleration.meter.utils.AppUtilities;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its launcher does and drives it: taps, dialogs and GPS fixes. The activities
 * are instrumented so that the speed-time screen's System.currentTimeMillis reads Robolectric's
 * clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.ClickCounter.class, instrumentedPackages = "com.melrara.acceleration.meter.activities")
public abstract class AppTestBase {

    /** Counts the clicks that the app plays. */
    @Implements(AudioManager.class)
    public static class ClickCounter extends ShadowAudioManager {
        static int clicks;

        @Implementation
        protected void playSoundEffect(int effectType) {
            clicks++;
        }
    }

    protected Context context;
    private ActivityController<? extends Activity> opened;
    private long lastFixTime = -1;

    @Before
    public void resetSharedState() {
        Locale.setDefault(Locale.US);
        context = RuntimeEnvironment.getApplication();
        ClickCounter.clicks = 0;
        AppUtilities.unitMeasuring = 0;
        SpeedTimeActivity.limits.clear();
        DialogManager.instance = new DialogManager();
    }

    /** The main menu, past the terms that an earlier launch showed. */
    protected StartActivity startMainMenu() {
        context.getSharedPreferences("CAR_SPEED_TEST_TERMS", Context.MODE_PRIVATE).edit()
                .putBoolean("terms", true).commit();
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** Opens the screen that the activity started last, checking that it is the expected one. */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        opened = controller;
        return controller.get();
    }

    /** Destroys the screen that follow opened last, and lists the listeners that still get fixes. */
    protected List<LocationListener> destroyOpened() {
        opened.pause().stop().destroy();
        return shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners();
    }

    /** Taps a button of the main menu and opens the screen that it starts. */
    protected <T extends Activity> T open(StartActivity menu, int button, Class<T> expected) {
        tap(menu, button);
        return follow(menu, expected);
    }

    /** Taps a button of the main menu and checks which screen it starts. */
    protected void follow(StartActivity menu, int button, Class<? extends Activity> expected) {
        tap(menu, button);
        assertEquals(expected.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    protected void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    protected void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    protected String latestAlertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null || !alert.isShowing() ? null : shadowOf(alert).getMessage().toString();
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** m/s of a speed just above the given km/h. */
    protected static double kmh(double kmh) {
        return (kmh + 0.5) / 3.6;
    }

    /** m/s of a speed just above the given mph. */
    protected static double mph(double mph) {
        return (mph + 0.5) / 2.2369362920544;
    }

    /** A GPS fix of the given speed in m/s, after the given time. */
    protected void fix(double metersPerSecond, long afterMillis) {
        // Drawing a frame moves the clock on, so the time is kept from one fix to the next.
        long due = (lastFixTime < 0 ? SystemClock.uptimeMillis() : lastFixTime) + afterMillis;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, due - SystemClock.uptimeMillis())));
        lastFixTime = SystemClock.uptimeMillis();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setSpeed((float) metersPerSecond);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** Three stored runs: 100 km/h in 4.2 s, 60 mph not reached, 150 km/h in 7.5 s. */
    protected void storeRuns() {
        CRUD crud = new CRUD(context);
        crud.insertSpeedList(new SpeedList(100, "4.200"), crud.insertSpeedsMax(new SpeedsMax(100, "km/h", "5.000", 1)));
        crud.insertSpeedList(new SpeedList(40, "3.000"), crud.insertSpeedsMax(new SpeedsMax(60, "mph", "3.000", 0)));
        long third = crud.insertSpeedsMax(new SpeedsMax(150, "km/h", "9.000", 1));
        crud.insertSpeedList(new SpeedList(100, "4.000"), third);
        crud.insertSpeedList(new SpeedList(150, "7.500"), third);
    }

    protected List<?> detailsOf(ListView history, int position) {
        history.performItemClick(null, position, history.getAdapter().getItemId(position));
        idle();
        ListView details = (ListView) latestDialog().findViewById(R.id.listView1);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < details.getCount(); i++) {
            rows.add(details.getItemAtPosition(i));
        }
        latestDialog().dismiss();
        return rows;
    }

    protected void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** In the open settings dialog, picks mph and turns night vision on. */
    protected Dialog pickMphAndNightVision() {
        Dialog settings = latestDialog();
        ((Spinner) settings.findViewById(R.id.spinner_id)).setSelection(1);
        idle();
        ((Switch) settings.findViewById(R.id.nightVision_id)).setChecked(true);
        return settings;
    }

    protected int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
