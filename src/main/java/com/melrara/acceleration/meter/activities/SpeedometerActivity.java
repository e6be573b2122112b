/*
 * Shows the device's current speed, taken from location updates, in the unit stored in
 * preferences, and links to an exit screen and an arrow screen. onCreate reads the unit index,
 * registers this activity with LocationService as the listener and shows a placeholder;
 * onLocationChanged then converts each reported speed through AppUtilities and writes it to the
 * speed label. The registration lasts from onCreate until onDestroy rather than following onResume
 * and onPause. Dialogs that were open before recreation are rebuilt from flags held on the
 * DialogManager singleton.
 */
package com.melrara.acceleration.meter.activities;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrara.acceleration.meter.R;
import com.melrara.acceleration.meter.managers.DialogManager;
import com.melrara.acceleration.meter.utils.AppUtilities;
import com.melrara.acceleration.meter.utils.LocationService;

public class SpeedometerActivity extends AppCompatActivity implements LocationListener, View.OnClickListener {
    /**
     * Last speed converted by AppUtilities into the selected unit.
     */
    private double speed = 0;
    private Button exitBtn;
    private Button arrowBtn;
    private TextView kmh;
    private TextView unitTxt;
    /**
     * Unit labels from resources, indexed by AppUtilities.unitMeasuring.
     */
    private String[] units;
    /**
     * Keeps onResume from requesting the banner ad more than once per activity instance.
     */
    private boolean adLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speedometer);
        exitBtn = (Button) findViewById(R.id.exitBtn);
        arrowBtn = (Button) findViewById(R.id.arrowBtn_id);
        kmh = (TextView) findViewById(R.id.kmh_id);
        unitTxt = (TextView) findViewById(R.id.unitText_id);
        units = getResources().getStringArray(R.array.units);
        // The stored unit index is copied into the shared static AppUtilities.unitMeasuring and
        // then picks the label, so it must lie within the units array or the lookup below throws
        // ArrayIndexOutOfBoundsException.
        AppUtilities.unitMeasuring = AppUtilities.instance.getPrefSelectedUnit(this);
        unitTxt.setText(units[AppUtilities.unitMeasuring]);
        // Paired with stopListening in onDestroy.
        LocationService.instance.startListening(this, this);
        // Called with null to show the "-.-" placeholder until the first real fix arrives.
        onLocationChanged((Location) null);
        exitBtn.setOnClickListener(this);
        arrowBtn.setOnClickListener(this);
        AppUtilities.instance.wakeLock(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the displayed text, not the numeric field, under "km" so the label shows the last
        // speed after recreation, before any new fix.
        outState.putString("km", kmh.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        kmh.setText(savedInstanceState.getString("km"));
        // The flags live on the DialogManager singleton and so survive activity recreation;
        // settings is rebuilt here without the unit label, unlike the menu path, which passes
        // unitTxt.
        if (DialogManager.instance.isSettingsShown)
            DialogManager.instance.buildSettings(this, null, null);
        if (DialogManager.instance.isAboutShown)
            DialogManager.instance.buldAbout(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_speedometer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The sound plays for every item, including ones not matched below.
        AppUtilities.instance.playClickSound(this);
        if (id == R.id.about_menu_id) {
            DialogManager.instance.buldAbout(this);
        } else if (id == R.id.exit_menu_id) {
            DialogManager.instance.buildExit(this);
        } else if (id == R.id.settings_menu_id) {
            DialogManager.instance.buildSettings(this, unitTxt, null);
        }
        // Even after handling an item, the superclass result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // The menu key is consumed after the sound; back plays the sound and then falls through to
        // default handling, so it still leaves the screen.
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                AppUtilities.instance.playClickSound(this);
                return true;
            case KeyEvent.KEYCODE_BACK:
                AppUtilities.instance.playClickSound(this);
        }
        return super.onKeyDown(keycode, e);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!adLoaded) {
            AppUtilities.instance.loadBannerAd(this);
            adLoaded = true;
        }
        // Night mode and the GPS check run on every resume, so both are evaluated again when the
        // user returns from elsewhere.
        AppUtilities.instance.setNightMode(this);
        // With GPS off, the alert appears again on each resume.
        if (!LocationService.instance.isGPSON(this)) {
            DialogManager.instance.buildAlertMessageNoGps(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationService.instance.stopListening(this, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            kmh.setText("-.-");
        } else {
            // Location.getSpeed reports meters per second; getSpeedByUnit converts that into the
            // selected unit.
            speed = AppUtilities.instance.getSpeedByUnit(location.getSpeed());
            // Two decimals in the default locale, e.g. 27.5 is shown as "27.50".
            kmh.setText(String.format("%.2f", speed));
        }
    }

    /**
     * Required by LocationListener but left empty; a disabled GPS is only noticed by the check in
     * onResume.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    /*
     * Clicks Listener
     */
    @Override
    public void onClick(View v) {
        // Sound plays before dispatch, for any clicked view.
        AppUtilities.instance.playClickSound(this);
        switch (v.getId()) {
            case R.id.exitBtn:
                startActivity(new Intent(getApplicationContext(), ExitActivity.class));
                break;
            case R.id.arrowBtn_id:
                // overridePendingTransition must follow startActivity right away to replace that
                // launch's animation.
                startActivity(new Intent(getApplicationContext(), ArrowActivity.class));
                // Override transition animation
                overridePendingTransition(R.anim.animation_out, R.anim.no_anim);
                break;
        }
    }
}
