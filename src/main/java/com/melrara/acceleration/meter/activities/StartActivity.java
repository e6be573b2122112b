/*
 * Main menu screen that, on first launch, hands off to a terms screen and otherwise wires six
 * buttons to the speedometer, speed-time, history, settings, exit and arrow destinations. A
 * boolean in a private preferences file decides which path runs; when it is false, the terms
 * activity starts in a fresh task and the flag is set at once. Back presses and the exit button
 * both open ExitActivity instead of closing the screen. Banner ad loading and dialog restoration
 * follow the same pattern as the speedometer screen.
 */
package com.melrara.acceleration.meter.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.melrara.acceleration.meter.R;
import com.melrara.acceleration.meter.managers.DialogManager;
import com.melrara.acceleration.meter.utils.AppUtilities;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Bound only on the path where the terms flag is already set; on the first-launch path they
     * stay null.
     */
    private ImageButton speedometer, speedTime, historyImBtn, settingsImBtn;
    private Button exitBtn, arrowBtn;
    /**
     * Keeps onResume from requesting the banner ad more than once per activity instance.
     */
    private boolean adLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // A missing "terms" key reads as false, so a fresh install takes the terms path.
        SharedPreferences sharedpreferences = getSharedPreferences("CAR_SPEED_TEST_TERMS",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        boolean cookieTerms = sharedpreferences.getBoolean("terms", false);
        if (!cookieTerms) {
            Intent intent = new Intent(this, TermsActivity.class);
            // NEW_TASK with CLEAR_TASK removes this activity and everything below it from the
            // task, so back from the terms screen cannot return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Committed synchronously as soon as the terms screen is launched, so the next start
            // of this activity binds the menu.
            editor.putBoolean("terms", true);
            editor.commit();
        } else {
            speedometer = (ImageButton) findViewById(R.id.speedometer_id);
            speedTime = (ImageButton) findViewById(R.id.speedTime_id);
            historyImBtn = (ImageButton) findViewById(R.id.historyBtn_id);
            settingsImBtn = (ImageButton) findViewById(R.id.settingsBtn_id);
            exitBtn = (Button) findViewById(R.id.exitBtn);
            arrowBtn = (Button) findViewById(R.id.arrowBtn_id);
            speedometer.setOnClickListener(this);
            speedTime.setOnClickListener(this);
            historyImBtn.setOnClickListener(this);
            settingsImBtn.setOnClickListener(this);
            exitBtn.setOnClickListener(this);
            arrowBtn.setOnClickListener(this);
            // Runs only on the menu path, never on the first launch.
            AppUtilities.instance.loadResourcesSTX();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The flags live on the DialogManager singleton and survive recreation, so an open
        // settings or about dialog is rebuilt after a rotation.
        if (DialogManager.instance.isSettingsShown)
            DialogManager.instance.buildSettings(this, null, null);
        if (DialogManager.instance.isAboutShown)
            DialogManager.instance.buldAbout(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!adLoaded) {
            AppUtilities.instance.loadBannerAd(this);
            adLoaded = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit screen rather than finishing; onKeyDown plays the click sound first
        // and passes the key to the default handling that leads here.
        startActivity(new Intent(getApplicationContext(), ExitActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sound plays for every item, handled or not.
        AppUtilities.instance.playClickSound(this);
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.about_menu_id) {
            DialogManager.instance.buldAbout(this);
        } else if (id == R.id.exit_menu_id) {
            DialogManager.instance.buildExit(this);
        } else if (id == R.id.settings_menu_id) {
            // Settings is opened with no unit label to update, since this screen has none.
            DialogManager.instance.buildSettings(this, null, null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch (keycode) {
            // Consumed after the sound, so the default menu-key handling does not run.
            case KeyEvent.KEYCODE_MENU:
                AppUtilities.instance.playClickSound(this);
                return true;
            case KeyEvent.KEYCODE_BACK:
                AppUtilities.instance.playClickSound(this);
        }
        return super.onKeyDown(keycode, e);
    }

    /*
    * Clicks Listener
    */
    @Override
    public void onClick(View v) {
        // Sound plays before dispatch, for any clicked view.
        AppUtilities.instance.playClickSound(this);
        switch (v.getId()) {
            case R.id.speedometer_id:
                startActivity(new Intent(getApplicationContext(), SpeedometerActivity.class));
                break;
            case R.id.speedTime_id:
                startActivity(new Intent(getApplicationContext(), SpeedTimeActivity.class));
                break;
            case R.id.historyBtn_id:
                startActivity(new Intent(getApplicationContext(), HistoryActivity.class));
                break;
            // Settings opens as a dialog over this screen, not as a new activity.
            case R.id.settingsBtn_id:
                DialogManager.instance.buildSettings(this, null, null);
                break;
            case R.id.exitBtn:
                startActivity(new Intent(getApplicationContext(), ExitActivity.class));
                break;
            case R.id.arrowBtn_id:
                // overridePendingTransition right after startActivity replaces that launch's
                // animation.
                startActivity(new Intent(getApplicationContext(), ArrowActivity.class));
                // Override transition animation
                overridePendingTransition(R.anim.animation_out, R.anim.no_anim);
                break;
        }
    }
}
