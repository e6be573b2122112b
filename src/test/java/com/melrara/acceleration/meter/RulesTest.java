/*
 * Checks the rules the jobs rest on, mostly one rule per test. These cover which speed readings
 * the speed-time screen keeps, how the lamp and result dialog follow a run, unit conversion and
 * target texts, storage order and deletes, and how settings apply or roll back. Further tests
 * cover what survives recreating the speed-time screen and how history rows map to runs after
 * deletes. Most tests go through the screens with simulated fixes, while the conversion and
 * storage tests call AppUtilities and CRUD directly.
 */
package com.melrara.acceleration.meter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.melrara.acceleration.meter.activities.*;
import com.melrara.acceleration.meter.database.CRUD;
import com.melrara.acceleration.meter.database.SpeedList;
import com.melrara.acceleration.meter.database.SpeedsMax;
import com.melrara.acceleration.meter.managers.DialogManager;
import com.melrara.acceleration.meter.utils.AppUtilities;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules that the jobs rest on: the speed-time rules, units and targets, storage, settings and
 * the history list.
 */
public class RulesTest extends AppTestBase {

    /**
     * Lists the limits of the kept readings, in order and space-separated, from the static list
     * the speed-time screen fills.
     */
    private String limits() {
        StringBuilder kept = new StringBuilder();
        for (SpeedList speed : SpeedTimeActivity.limits) {
            kept.append(speed.getLimit()).append(' ');
        }
        return kept.toString().trim();
    }

    @Test
    public void aReadingIsKeptWhenMoreThanFiveAboveTheLastOrBelowFive() {
        open(startMainMenu(), R.id.speedTime_id, SpeedTimeActivity.class);
        // Each kmh fix is 0.5 km/h above the named speed, and its limit is kept as the whole
        // number; the zero fix isn't kept. 2 and 3 are below five, so both are kept. 20 is more
        // than five above 3 and is kept. 25 is exactly five above 20 and is dropped. 26 is six
        // above 20 and is kept, and so is 61.
        fix(0, 0);
        fix(kmh(2), 1000);
        fix(kmh(3), 1000);
        fix(kmh(20), 1000);
        fix(kmh(25), 1000);
        fix(kmh(26), 1000);
        fix(kmh(61), 1000);
        assertEquals("2 3 20 26 61", limits());
        // The dialog manager's third pair holds the top reading: 61 km/h, reached at 6 s, which is
        // 5 s after the first moving fix at 1 s.
        assertEquals("0 - 61 km/h", DialogManager.instance.target3);
        assertEquals("5.000", DialogManager.instance.time3);
    }

    @Test
    public void theLampStaysRedAfterTheFirstDropUntilTheRunIsCleared() {
        SpeedTimeActivity timer = open(startMainMenu(), R.id.speedTime_id, SpeedTimeActivity.class);
        View lamp = timer.findViewById(R.id.lamp_id);
        // 30 then 50, then a drop to 49, ends the run with a red lamp and one dialog.
        fix(0, 0);
        fix(kmh(30), 1000);
        fix(kmh(50), 2000);
        fix(kmh(49), 1000);
        assertEquals(Color.RED, background(lamp));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Fixes after the end, whether a climb to 80 or a stop, leave the lamp red and open no
        // second dialog. The timer stays at 2.000 s, the time 50 was reached after 30.
        fix(kmh(80), 1000);
        fix(0, 1000);
        assertEquals(Color.RED, background(lamp));
        assertEquals("2.000s", text(timer, R.id.sec_id));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Cancel clears the run, so the next zero fix rearms it and resets the timer. A new drop
        // from 30 to 20 then opens a second dialog.
        tap(latestDialog(), R.id.cancelButton_id);
        fix(0, 1000);
        assertEquals(Color.GREEN, background(lamp));
        assertEquals("0.000s", text(timer, R.id.sec_id));
        fix(kmh(30), 1000);
        fix(kmh(20), 1000);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void inMphSixtyIsTheFixedTargetAndAMissedChosenTargetSavesStatusZero() {
        // Unit 1 is stored before the screen opens, so the screen starts in mph with the fixed
        // default of 60. The picker index is 60 / 10 − 1 = 5, and index 7 chooses 80.
        AppUtilities.instance.setPrefSelectedUnit(context, 1);
        SpeedTimeActivity timer = open(startMainMenu(), R.id.speedTime_id, SpeedTimeActivity.class);
        assertEquals("0 - 60 mph", text(timer, R.id.maxTarget_id));
        tap(timer, R.id.maxTarget_id);
        assertEquals(5, ((NumberPicker) latestDialog().findViewById(R.id.np)).getValue());
        ((NumberPicker) latestDialog().findViewById(R.id.np)).setValue(7);
        tap(latestDialog(), R.id.okBtn_id);
        assertEquals("0 - 80 mph", text(timer, R.id.maxTarget_id));

        // 60 mph is reached 5 s after the 30 mph fix, and 70 is the top speed before the drop. The
        // first row shows the fixed 60 mph target. The chosen 80 was missed, so its row is hidden
        // and the maximum row shows 70 instead.
        fix(0, 0);
        fix(mph(30), 1000);
        fix(mph(60), 5000);
        fix(mph(70), 1000);
        fix(mph(69), 1000);
        Dialog result = latestDialog();
        assertEquals("0 - 60 mph", text(result, R.id.row_limit_id));
        assertEquals("5.000s", text(result, R.id.row_duration_id));
        assertEquals(View.GONE, result.findViewById(R.id.selectedTarget).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.maximTarget).getVisibility());
        assertEquals("0 - 70 mph", text(result, R.id.row_limit_id3));

        // Saving stores the chosen 80 mph target with status 0, since that target wasn't reached.
        tap(result, R.id.saveButton_id);
        SpeedsMax run = new CRUD(context).getAllFromSpeedsMax().get(0);
        assertEquals(80, run.getLimit());
        assertEquals("mph", run.getUnit());
        assertEquals(0, run.getStatus());
    }

    @Test
    public void speedsConvertToTheChosenUnitAndTargetTextsReadBack() {
        AppUtilities utilities = AppUtilities.instance;
        // 10 m/s is 36 km/h at unit 0 and about 22.369 mph at unit 1. getNumberFromMax takes the
        // third space-separated word, and getIndexOfSelect maps 10 to index 0 and 300 to 29.
        assertEquals(36.0, utilities.getSpeedByUnit(10), 1e-9);
        assertEquals("0 - 100 km/h", utilities.getDefMax());
        AppUtilities.unitMeasuring = 1;
        assertEquals(22.369, utilities.getSpeedByUnit(10), 1e-3);
        assertEquals("0 - 60 mph", utilities.getDefMax());
        assertEquals("mph", utilities.getUnit());
        assertEquals(150, utilities.getNumberFromMax("0 - 150 km/h"));
        assertEquals(0, utilities.getIndexOfSelect("0 - 10 mph"));
        assertEquals(29, utilities.getIndexOfSelect("0 - 300 km/h"));
    }

    @Test
    public void storageReadsRunsInOrderAndDeletesOneRunOrAll() {
        CRUD crud = new CRUD(context);
        long first = crud.insertSpeedsMax(new SpeedsMax(100, "km/h", "6.000", 1));
        crud.insertSpeedList(new SpeedList(50, "2.000"), first);
        crud.insertSpeedList(new SpeedList(100, "5.000"), first);
        long second = crud.insertSpeedsMax(new SpeedsMax(60, "mph", "3.000", 0));
        crud.insertSpeedList(new SpeedList(40, "3.000"), second);

        List<SpeedsMax> runs = crud.getAllFromSpeedsMax();
        assertEquals(2, runs.size());
        // Runs come back in insert order, with ids from 1. The first run's duration is the 5.000
        // of its entry at its 100 limit, not its own 6.000.
        assertEquals("id=1 limit=100 time=6.000 data=" + runs.get(0).getData() + " status=1", runs.get(0).toString());
        assertEquals("id=2 limit=60 time=3.000 data=" + runs.get(1).getData() + " status=0", runs.get(1).toString());
        assertEquals("5.000", AppUtilities.instance.getSpeedMaxDurbySelected(runs.get(0), context));
        assertEquals("[0 - 40     |     3.000s]", crud.getAllFromSpeedListByMaxId(second).toString());

        // A run's entries and the run itself are deleted by separate calls, and the other run
        // keeps its entry. Clearing all empties both tables.
        crud.deleteSpeedList(first);
        crud.deleteSpeedMax(first);
        assertEquals(1, crud.getAllFromSpeedsMax().size());
        assertEquals(second, crud.getAllFromSpeedsMax().get(0).getId());
        assertTrue(crud.getAllFromSpeedListByMaxId(first).isEmpty());
        assertEquals(1, crud.getAllFromSpeedListByMaxId(second).size());

        crud.deleteAllRecords();
        assertTrue(crud.getAllFromSpeedsMax().isEmpty());
        assertTrue(crud.getAllFromSpeedListByMaxId(second).isEmpty());
    }

    @Test
    public void settingsCancelKeepsTheStoredUnitAndRestoresTheScreenColour() {
        SpeedTimeActivity timer = open(startMainMenu(), R.id.speedTime_id, SpeedTimeActivity.class);
        View screen = timer.findViewById(R.id.bgSpeedTimeView_id);
        shadowOf(timer).clickMenuItem(R.id.settings_menu_id);
        Dialog settings = pickMphAndNightVision();
        assertEquals(context.getColor(R.color.nightVision), background(screen));
        // Cancel undoes the night-colour preview and leaves the stored unit, the static index and
        // the unit label at km/h.
        tap(settings, R.id.cancelBtn_id);

        assertFalse(settings.isShowing());
        assertEquals(context.getColor(R.color.dayVision), background(screen));
        assertEquals(0, AppUtilities.instance.getPrefSelectedUnit(context));
        assertEquals(0, AppUtilities.unitMeasuring);
        assertFalse(AppUtilities.instance.getPrefNightVision(context));
        assertEquals("km/h", text(timer, R.id.unitText_id));
    }

    @Test
    public void settingsSavedOnTheMainMenuApplyOnTheSpeedScreens() {
        StartActivity menu = startMainMenu();
        // Settings saved from the main menu are read when each later screen opens. The speedometer
        // starts in mph, and both it and history use the night colour.
        tap(menu, R.id.settingsBtn_id);
        tap(pickMphAndNightVision(), R.id.saveBtn_id);

        SpeedometerActivity speedometer = open(menu, R.id.speedometer_id, SpeedometerActivity.class);
        assertEquals("mph", text(speedometer, R.id.unitText_id));
        assertEquals(context.getColor(R.color.nightVision), background(speedometer.findViewById(R.id.bgSpeedTimeView_id)));
        HistoryActivity history = open(menu, R.id.historyBtn_id, HistoryActivity.class);
        assertEquals(context.getColor(R.color.nightVision), background(history.findViewById(R.id.bgSpeedTimeView_id)));
    }

    @Test
    public void aRecreatedSpeedTimeScreenKeepsItsTextsLampAndOpenSettings() {
        startMainMenu();
        // The screen is built directly so that its controller can recreate it. Before recreating,
        // the run is armed, the target is set to 150 and the settings dialog is left open.
        ActivityController<SpeedTimeActivity> controller = Robolectric.buildActivity(SpeedTimeActivity.class).setup();
        fix(0, 0);
        tap(controller.get(), R.id.maxTarget_id);
        ((NumberPicker) latestDialog().findViewById(R.id.np)).setValue(14);
        tap(latestDialog(), R.id.okBtn_id);
        shadowOf(controller.get()).clickMenuItem(R.id.settings_menu_id);

        // The new instance shows the same target, lamp and timer and reopens the settings dialog.
        // It also receives the next fix: 20 km/h plus the 0.5 from kmh reads 20.50.
        SpeedTimeActivity timer = controller.recreate().get();
        assertEquals("0 - 150 km/h", text(timer, R.id.maxTarget_id));
        assertEquals(Color.GREEN, background(timer.findViewById(R.id.lamp_id)));
        assertEquals("0.000s", text(timer, R.id.sec_id));
        assertTrue(latestDialog().isShowing());
        assertNotNull(latestDialog().findViewById(R.id.spinner_id));
        fix(kmh(20), 1000);
        assertEquals("20.50", text(timer, R.id.kmh_id));
    }

    @Test
    public void afterADeleteTapsAndLongPressesActOnTheRunsThatTheRowsShow() {
        storeRuns();
        HistoryActivity history = open(startMainMenu(), R.id.historyBtn_id, HistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.historyListView_id);

        // After the first run is deleted, row 0 is the mph run, and tapping it lists that run's
        // own entry. A second delete leaves only the 150 km/h run, whose two entries the tapped
        // row 0 now lists.
        longPress(list, 0);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("0 - 40     |     3.000s"), detailsOf(list, 0));
        longPress(list, 0);
        answer(AlertDialog.BUTTON_POSITIVE);
        CRUD crud = new CRUD(context);
        assertEquals(1, crud.getAllFromSpeedsMax().size());
        assertEquals(150, crud.getAllFromSpeedsMax().get(0).getLimit());
        assertEquals(1, list.getCount());
        assertEquals(List.of("0 - 100     |     4.000s", "0 - 150     |     7.500s"), detailsOf(list, 0));

        // Runs stored straight into the database after the clear don't appear, because the list
        // keeps what it held after the clear.
        shadowOf(history).clickMenuItem(R.id.clear_menu_id);
        answer(AlertDialog.BUTTON_POSITIVE);
        storeRuns();
        assertEquals(0, list.getCount());
    }
}
