/*
 * Times acceleration from a standstill, using GPS fixes through onLocationChanged or, when sim is
 * set, lamp taps that raise a simulated speed. Both paths run one state machine over shared
 * fields. The first reading above zero starts a wall-clock timer, rising readings turn the lamp
 * yellow and log speed-time marks into the static limits list, and the first drop turns the lamp
 * red and passes a SpeedsMax summary to DialogManager. A zero reading turns the lamp green and
 * re-arms the timer only while limits is empty. The target speed is parsed from the maxLimit label
 * on every reading.
 */
package com.melrara.acceleration.meter.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.melrara.acceleration.meter.database.SpeedList;
import com.melrara.acceleration.meter.database.SpeedsMax;
import com.melrara.acceleration.meter.managers.DialogManager;
import com.melrara.acceleration.meter.utils.AppUtilities;
import com.melrara.acceleration.meter.utils.LocationService;

import java.util.ArrayList;

public class SpeedTimeActivity extends AppCompatActivity implements LocationListener, View.OnClickListener {

    /**
     * Static and public, so its marks outlive this activity instance and can be changed from
     * outside. Entries are appended in the order they are reached, and getStatus reads the last
     * one.
     */
    public static ArrayList<SpeedList> limits = new ArrayList<>();

    /**
     * The previous reading in the selected unit, compared with newSpeed to detect a drop. It
     * starts at 0, so the first reading above zero counts as rising.
     */
    private double speed = 0.0;
    private double newSpeed = 0.0;
    /**
     * Cleared when the timer starts; it is set back to true only by a zero reading while limits is
     * empty.
     */
    private boolean wasZero = true;
    /**
     * Once true, every later nonzero reading takes the red branch without building another dialog,
     * so the summary dialog appears once per run.
     */
    private boolean decr = false;
    /**
     * The target speed, parsed again from the maxLimit label on each reading, so a new target
     * applies from the next reading on.
     */
    private int maxBar = 0;
    long startTime = 0;
    long totalMS = 0;
    private Button exitBtn;
    private Button arrowBtn;
    private TextView unitTxt;
    private TextView kmh, sec;
    /**
     * The elapsed time from the last rising reading, such as "3.250". It stays null until the
     * first rising reading and is passed into SpeedsMax.
     */
    private String countTime;
    private View lamp;
    private TextView maxLimit;
    /**
     * This is an instance field, so a recreated activity loads the banner once more.
     */
    private boolean adLoaded = false;

    //simulation state, used only when sim is true
    private double simulationSpeed = 0;
    /**
     * When false, GPS fixes drive everything and the lamp gets no click listener. When true,
     * onLocationChanged ignores fixes and lamp taps call onSimulationLocationChange.
     */
    private boolean sim = false;
    private boolean firstClick = true;
    /**
     * Ceiling for the simulated speed: a tap that pushes it past 30 takes 10 off, so 31 becomes
     * 21.
     */
    private int simMax = 30;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speedtime);

        //getAllViews()
        exitBtn = (Button) findViewById(R.id.exitBtn);
        arrowBtn = (Button) findViewById(R.id.arrowBtn_id);
        kmh =(TextView)findViewById(R.id.kmh_id);
        sec = (TextView)findViewById(R.id.sec_id);
        unitTxt = (TextView)findViewById(R.id.unitText_id);
        lamp = findViewById(R.id.lamp_id);
        maxLimit = (TextView) findViewById(R.id.maxTarget_id);

        //setOnClick
        exitBtn.setOnClickListener(this);
        arrowBtn.setOnClickListener(this);

        //set unit measuring from Utilities Class
        AppUtilities.unitMeasuring = AppUtilities.instance.getPrefSelectedUnit(this);

        //set unit measuring to speedometer unit
        unitTxt.setText(AppUtilities.units[AppUtilities.unitMeasuring]);

        //get default Max
        maxLimit.setText(AppUtilities.instance.getDefMax());


        //lamp initial color red
        lamp.setBackgroundColor(Color.RED);

        //in simulation mode every lamp click raises the simulated speed
        if(sim) {

            // Only attached in simulation mode. The first tap only clears firstClick, so its
            // update uses simulationSpeed 0; each later tap adds 1 first.
            lamp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if  (firstClick) {
                        firstClick = false;
                        onSimulationLocationChange();
                    }
                    else {
                        simulationSpeed++;
                        System.out.println("SimSPEED = " + simulationSpeed);
                        if(simulationSpeed > simMax) {simulationSpeed = simulationSpeed - 10;}
                        onSimulationLocationChange();
                    }
                }
            });
        }

        //start GPS from LocationService class
        LocationService.instance.startListening(this, this);

        //initial speed
        onLocationChanged((Location) null);

        //when device is inactive, make it awake
        AppUtilities.instance.wakeLock(this);

        //onMaxLimitClick
        maxLimit.setOnClickListener(new View.OnClickListener() {
            // Tapping the target label lets DialogManager change its text. That text is read again
            // on the next reading rather than here.
            @Override
            public void onClick(View v) {

                AppUtilities.instance.playClickSound(SpeedTimeActivity.this);
                DialogManager.instance.buildSelectSpeed(SpeedTimeActivity.this,maxLimit);

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_speedtime, menu);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The four saved values are read back under the same keys in onRestoreInstanceState.
        outState.putString("maxText", maxLimit.getText().toString());
        outState.putString("km", kmh.getText().toString());
        outState.putString("sec", sec.getText().toString());
        // The cast holds because this class sets the lamp colour only through setBackgroundColor,
        // which leaves a ColorDrawable as the background.
        int color = ((ColorDrawable) lamp.getBackground()).getColor();
        outState.putInt("lampColor", color);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        maxLimit.setText(savedInstanceState.getString("maxText"));
        kmh.setText(savedInstanceState.getString("km"));
        sec.setText(savedInstanceState.getString("sec"));
        lamp.setBackgroundColor(savedInstanceState.getInt("lampColor"));

        // Unlike the settings menu item, which passes unitTxt and maxLimit, the rebuild after a
        // restore passes null for both views.
        if (DialogManager.instance.isSettingsShown) {
            DialogManager.instance.buildSettings(this, null, null);
        }

        if (DialogManager.instance.isAboutShown) {
            DialogManager.instance.buldAbout(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        AppUtilities.instance.playClickSound(this);

        int id = item.getItemId();

        if(id == R.id.history_menu_id){

            startActivity(new Intent(getApplicationContext(),HistoryActivity.class));
            // Returning true skips the superclass call for this item; the other items fall through
            // to it.
            return true;

        }
        else if (id == R.id.settings_menu_id) {

            DialogManager.instance.buildSettings(this,unitTxt,maxLimit);

        }
        else if (id == R.id.about_menu_id) {

            DialogManager.instance.buldAbout(this);

        }
        else if (id == R.id.exit_menu_id) {

            DialogManager.instance.buildExit(this);

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        //set night mode
        AppUtilities.instance.setNightMode(this);

        // Load the banner ad only once
        //
        if (!adLoaded) {
            // The flag is set right after the load, so later resumes of the same instance do not
            // reload the banner.
            AppUtilities.instance.loadBannerAd(this);
            adLoaded = true;
        }

        // Let's check if the GPS is enabled on the phone
        //
        if (!LocationService.instance.isGPSON(this)){

            // The GPS check runs on every resume, so the alert comes back each time the user
            // returns with GPS off.
            DialogManager.instance.buildAlertMessageNoGps(this);

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listening starts in onCreate and ends here, not in onPause, so the pair spans the whole
        // life of the instance.
        LocationService.instance.stopListening(this, this);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {

        switch(keycode) {
            case KeyEvent.KEYCODE_MENU:
                AppUtilities.instance.playClickSound(this);
                // Returning true consumes the menu key; the back key only adds the sound and then
                // gets the normal superclass handling.
                return true;

            case KeyEvent.KEYCODE_BACK:

                AppUtilities.instance.playClickSound(this);

                break;
        }

        return super.onKeyDown(keycode, e);
    }

    // Function used to search a specific speed limit in an array of limits
    //
    private boolean limitExists(int lim) {

        // A linear scan by exact speed value. It keeps each fixed or target goal from being logged
        // twice, since verifyRequiredSpeeds checks it before adding one.
        for (SpeedList limit : limits) {
            if(limit.getLimit() == lim) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strictly lower only: an equal reading counts as not decreasing and stays on the rising path.
     */
    private boolean speedDecreasing(double oldSp, double newSp) {

        if (newSp < oldSp) {
            return true;
        }
        return false;
    }

    // 1 if the last recorded limit reached the max target, otherwise 0
    //
    private int getStatus() {
        // Expects limits to be non-empty. The first reading above zero follows speed 0, takes the
        // rising branch and adds a mark whenever limits is empty, before any drop can call this.
        // For example, a last mark of 105 with maxBar 100 gives 1.
        if (limits.get(limits.size()-1).getLimit() >= maxBar) {
            return 1;
        } else {
            return 0;
        }
    }

    // Records the first target speed reached, with the time it took
    //
    private boolean verifyRequiredSpeeds(String dur) {

        // Truncates rather than rounds, so 99.9 counts as 99 and does not reach a target of 100.
        int intSpeed = (int) newSpeed;

        // If speed >= max target, then add into limits
        //
        if (intSpeed >= maxBar && !limitExists(maxBar)) {
            // The max target is checked first, and each call logs at most one goal. With unit
            // index 0 and a jump to 210 while the target is 300, the 100 mark is logged on this
            // call and the 200 mark on the next reading that is still at least 200.
            SpeedList curSpeed = new SpeedList(maxBar, dur);
            DialogManager.instance.target2Show = true;
            DialogManager.instance.target2 = "0 - " + maxBar +" "+ AppUtilities.instance.getUnit();
            DialogManager.instance.time2 = dur;
            limits.add(curSpeed);
            return true;
        }
        else
        // Every if statement is a fixed speed goal
        //
        if (intSpeed >= 60 && !limitExists(60) && AppUtilities.unitMeasuring==1) {
            // The fixed goals depend on the unit index: index 1 gets 60, index 0 gets 100 and 200,
            // and any other index gets none. All of them share the target1 fields, so a later goal
            // overwrites the text of an earlier one.
            SpeedList curSpeed = new SpeedList(60, dur);
            DialogManager.instance.target1Show = true;
            DialogManager.instance.target1 = "0 - 60 " + AppUtilities.instance.getUnit();
            DialogManager.instance.time1 = dur;
            limits.add(curSpeed);
            return true;
        }
        else
            if (intSpeed >= 100 && !limitExists(100) && AppUtilities.unitMeasuring==0) {
                SpeedList curSpeed = new SpeedList(100, dur);
                DialogManager.instance.target1Show = true;
                DialogManager.instance.target1 = "0 - 100 " + AppUtilities.instance.getUnit();
                DialogManager.instance.time1 = dur;
                limits.add(curSpeed);
                return true;
            }
            else
                if (intSpeed >= 200 && !limitExists(200) && AppUtilities.unitMeasuring==0) {
                    SpeedList curSpeed = new SpeedList(200, dur);
                    DialogManager.instance.target1Show = true;
                    DialogManager.instance.target1 = "0 - 200 " + AppUtilities.instance.getUnit();
                    DialogManager.instance.time1 = dur;
                    limits.add(curSpeed);
                    return true;

                }else return false;

    }

    // Let's convert Milliseconds to Seconds
    //
    private String msToSec(long ms) {

        // Seconds with three decimals, so 3250 ms becomes "3.250". String.format uses the default
        // locale, which can give a comma as the decimal separator.
        return String.format("%.3f", (float) ms / 1000);

    }


    @Override
    public void onLocationChanged(Location location) {

        // In simulation mode real fixes are dropped entirely, including the label update.
        if(!sim) {


            if (location == null) {

                // A null location only resets the speed label; the timer and lamp are left as they
                // are. onCreate uses this to show "-.-" before the first fix.
                kmh.setText("-.-");

            } else {

                maxBar = AppUtilities.instance.getNumberFromMax(maxLimit.getText().toString());
                // Location.getSpeed is in metres per second; getSpeedByUnit turns it into the unit
                // chosen in settings.
                newSpeed = AppUtilities.instance.getSpeedByUnit(location.getSpeed());

                // Let's filter out the speed by making sure we're above 0
                //

                if (newSpeed > 0) {
                    // The timer starts at the first reading above zero, not when the user sets a
                    // target.
                    if (wasZero) {
                        // We first have made a full stop
                        //
                        wasZero = false;

                        // At this point, we start moving from 0
                        //
                        startTime = System.currentTimeMillis();

                    }

                    if (speedDecreasing(speed, newSpeed) || decr) {
                        if (!decr) {

                            // Built only on the first drop. countTime is the elapsed time from the
                            // last rising reading, not the time of the drop.
                            int status = getStatus();
                            System.out.println("Statusss:" + status);
                            SpeedsMax sm = new SpeedsMax(maxBar, AppUtilities.units[AppUtilities.unitMeasuring], countTime, status);
                            DialogManager.instance.buildSpeedsDialog(this, sm);
                        }
                        // Keeps the lamp red and the timer frozen for every later nonzero reading,
                        // until a zero reading with limits empty resets it.
                        decr = true;

                        lamp.setBackgroundColor(Color.RED);

                    } else {
                        lamp.setBackgroundColor(Color.YELLOW);
                        // Wall-clock milliseconds since the first nonzero reading; the time
                        // between GPS fixes limits its resolution.
                        totalMS = System.currentTimeMillis() - startTime;

                        countTime = msToSec(totalMS);
                        sec.setText(countTime + "s");

                        if (!verifyRequiredSpeeds(countTime)) {
                            // Used only when no goal was logged on this reading; the speed is
                            // truncated to an int for the mark.
                            SpeedList curSpeed = new SpeedList((int) newSpeed, countTime);
                            if (!limits.isEmpty()) {
                                // A new mark needs more than 5 above the last one, or a speed
                                // below 5. With a last mark of 40, a reading of 46 adds a mark and
                                // 45 does not.
                                if ((limits.get(limits.size() - 1).getLimit() + 5 < curSpeed.getLimit()) || (curSpeed.getLimit() < 5)) {
                                    limits.add(curSpeed);

                                    DialogManager.instance.target3Show = true;
                                    DialogManager.instance.target3 = "0 - " + curSpeed.getLimit() + " " + AppUtilities.instance.getUnit();
                                    DialogManager.instance.time3 = curSpeed.getDuration();

                                }
                            } else {
                                // The first mark of a run is logged without updating the target3
                                // fields.
                                limits.add(curSpeed);
                            }
                        }
                    }

                } else {
                    System.out.println("SPEED: speed is 0");
                    // While limits holds marks, a zero reading changes neither the lamp, decr nor
                    // wasZero, so a new run cannot start.
                    if (limits.isEmpty()) {
                        lamp.setBackgroundColor(Color.GREEN);
                        decr = false;
                        wasZero = true;
                        sec.setText("0.000" + "s");
                    }
                }

                // Updated on every non-null reading, including zero, so the next drop check
                // compares with this value.
                speed = newSpeed;

                // Two decimals in the default locale; the string is also what onSaveInstanceState
                // stores.
                kmh.setText(String.format("%.2f", speed));

            }
        }
    }


    /**
     * Mirrors the rising, falling and zero logic of onLocationChanged, fed from simulationSpeed
     * instead of a fix. Its only other difference is the mark rule noted below.
     */
    public void onSimulationLocationChange(){

        if(firstClick){

            kmh.setText("-.-");

        }else{

            maxBar = AppUtilities.instance.getNumberFromMax(maxLimit.getText().toString());
            // simulationSpeed goes through the same getSpeedByUnit conversion as a GPS speed.
            newSpeed = AppUtilities.instance.getSpeedByUnit(simulationSpeed);

            System.out.println("MaxBar:"+maxBar);

            // Let's filter out the speed by making sure we're above 0
            //

            if (newSpeed > 0) {
                if (wasZero) {
                    // We first have made a full stop
                    //
                    wasZero = false;

                    // At this point, we start moving from 0
                    //
                    startTime = System.currentTimeMillis();

                }

                if (speedDecreasing(speed, newSpeed) || decr) {
                    if (!decr) {
                        int status = getStatus();
                        System.out.println("STATUS=" + status);
                        SpeedsMax sm = new SpeedsMax(maxBar, AppUtilities.units[AppUtilities.unitMeasuring], countTime, status);
                        System.out.println(limits.toString());
                        DialogManager.instance.buildSpeedsDialog(this, sm);
                    }
                    decr = true;

                    lamp.setBackgroundColor(Color.RED);

                } else {
                    lamp.setBackgroundColor(Color.YELLOW);
                    totalMS = System.currentTimeMillis() - startTime;

                    countTime = msToSec(totalMS);
                    sec.setText(countTime + "s");

                    if (!verifyRequiredSpeeds(countTime)) {
                        SpeedList curSpeed = new SpeedList((int) newSpeed, countTime);
                        if (!limits.isEmpty()) {
                            // Unlike the GPS path there is no exception for speeds below 5, so
                            // only the gap of more than 5 decides whether a mark is added.
                            if ((limits.get(limits.size() - 1).getLimit() + 5 < curSpeed.getLimit())) {
                                limits.add(curSpeed);

                                DialogManager.instance.target3Show = true;
                                // Formatted as "0 - N unit", as in the GPS path.
                                DialogManager.instance.target3 = "0 - " + curSpeed.getLimit() + " " + AppUtilities.instance.getUnit();
                                DialogManager.instance.time3 = curSpeed.getDuration();

                            }
                        } else {
                            limits.add(curSpeed);
                        }
                    }
                }

            } else {
                System.out.println("SPEED: speed is 0");
                if (limits.isEmpty()) {
                    lamp.setBackgroundColor(Color.GREEN);
                    decr = false;
                    wasZero = true;
                    sec.setText("0.000" + "s");
                }
            }

            speed = newSpeed;

            kmh.setText(String.format("%.2f", speed));

        }

    }

    /**
     * The LocationListener interface requires these callbacks. Provider changes are ignored here,
     * and the GPS state is checked only in onResume.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
    }



    @Override
    public void onClick(View v) {

        AppUtilities.instance.playClickSound(this);

        switch (v.getId()){


            case R.id.exitBtn:
                startActivity(new Intent(getApplicationContext(),ExitActivity.class));
                break;

            case R.id.arrowBtn_id:

                startActivity(new Intent(getApplicationContext(),ArrowActivity.class));
                // Called right after startActivity, so it sets the transition for this launch.
                overridePendingTransition(R.anim.animation_out,R.anim.no_anim);
                break;


        }

    }
}
