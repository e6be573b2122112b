/*
 * Drives each user task end to end through the helpers of the base class. Every test builds the
 * launcher screen, then taps buttons, picks menu items, feeds simulated GPS fixes or stores runs.
 * It then checks texts, colours, dialogs, stored rows and the intents the screens start. Fixes are
 * timed on Robolectric's clock through fix, so each expected duration follows from the gaps passed
 * to it. The static unit index, the speed-time limits and the dialog manager are reset before each
 * test by the base class, so no test sees another's unit, kept readings or dialogs.
 */
package com.melrara.acceleration.meter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;

import com.melrara.acceleration.meter.activities.*;
import com.melrara.acceleration.meter.database.CRUD;
import com.melrara.acceleration.meter.database.SpeedsMax;
import com.melrara.acceleration.meter.utils.AppUtilities;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * One test a job, each started from the launcher screen.
 */
public class JobsTest extends AppTestBase {

    @Test
    public void firstLaunchShowsTheTermsOnceThenTheMainMenu() {
        // Built without startMainMenu, so the terms flag is unset and the launcher hands over to
        // the terms screen. The flag is already stored once the terms screen is shown, before any
        // answer is given.
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        TermsActivity terms = follow(first, TermsActivity.class);
        assertTrue(context.getSharedPreferences("CAR_SPEED_TEST_TERMS", Context.MODE_PRIVATE).getBoolean("terms", false));

        // Back on the terms screen asks to exit. Answering no leaves the screen open, so its
        // buttons can still be tapped below.
        terms.onBackPressed();
        assertEquals("Are you sure you want to exit?", latestAlertMessage());
        answer(AlertDialog.BUTTON_NEGATIVE);

        // Agreeing opens the main menu again. Because the flag is now set, that menu starts
        // nothing by itself, and only a tap on one of its buttons starts a screen.
        tap(terms, R.id.agreeBtn);
        StartActivity menu = follow(terms, StartActivity.class);
        assertNull(shadowOf(menu).getNextStartedActivity());
        tap(menu, R.id.speedometer_id);
        assertEquals(SpeedometerActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // Declining finishes the terms screen instead of opening the menu.
        tap(terms, R.id.noThanksBtn);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void mainMenuOpensEveryScreenAndDialog() {
        // Each follow taps one button and checks only which screen the tap asked for. None of them
        // is opened, so the same menu stays current for every tap.
        StartActivity menu = startMainMenu();
        follow(menu, R.id.speedometer_id, SpeedometerActivity.class);
        follow(menu, R.id.speedTime_id, SpeedTimeActivity.class);
        follow(menu, R.id.historyBtn_id, HistoryActivity.class);
        follow(menu, R.id.exitBtn, ExitActivity.class);
        follow(menu, R.id.arrowBtn_id, ArrowActivity.class);
        // The arrow button also sets the enter animation of the transition it starts.
        assertEquals(R.anim.animation_out, shadowOf(menu).getPendingTransitionEnterAnimationResourceId());

        // The settings button shows the settings dialog on the menu itself without starting a
        // screen. The spinner found there is the one pickMphAndNightVision sets.
        tap(menu, R.id.settingsBtn_id);
        assertTrue(latestDialog().isShowing());
        assertNotNull(latestDialog().findViewById(R.id.spinner_id));

        // The options menu offers about, exit and settings. Each item is checked through the
        // newest dialog it shows.
        shadowOf(menu).clickMenuItem(R.id.about_menu_id);
        assertTrue(latestAlertMessage().startsWith("About"));
        shadowOf(menu).clickMenuItem(R.id.exit_menu_id);
        assertEquals("Are you sure you want to exit?", latestAlertMessage());
        latestDialog().dismiss();
        shadowOf(menu).clickMenuItem(R.id.settings_menu_id);
        assertNotNull(latestDialog().findViewById(R.id.saveBtn_id));

        // Back on the main menu doesn't close the app; it starts the exit screen.
        menu.onBackPressed();
        follow(menu, ExitActivity.class);
    }

    @Test
    public void speedometerShowsGpsSpeedInTheChosenUnit() {
        // Before any fix the speed shows a placeholder. GPS is enabled here, so no prompt appears.
        // The screen is kept on, and it uses the day colour since night vision defaults to off.
        SpeedometerActivity speedometer = open(startMainMenu(), R.id.speedometer_id, SpeedometerActivity.class);
        assertEquals("-.-", text(speedometer, R.id.kmh_id));
        assertEquals("km/h", text(speedometer, R.id.unitText_id));
        assertNull(latestAlertMessage());
        assertNotEquals(0, speedometer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(context.getColor(R.color.dayVision), background(speedometer.findViewById(R.id.bgSpeedTimeView_id)));

        // 10 m/s times 3.6 gives 36 km/h, shown with two decimals.
        fix(10, 1000);
        assertEquals("36.00", text(speedometer, R.id.kmh_id));

        // Saving mph in this screen's settings dialog switches its unit label at once. The next 10
        // m/s fix then reads 10 × 2.2369362920544 ≈ 22.37 mph.
        shadowOf(speedometer).clickMenuItem(R.id.settings_menu_id);
        tap(pickMphAndNightVision(), R.id.saveBtn_id);
        assertEquals("mph", text(speedometer, R.id.unitText_id));
        fix(10, 1000);
        assertEquals("22.37", text(speedometer, R.id.kmh_id));
        // An empty listener list shows that destroying the screen removed its GPS listener.
        assertTrue(destroyOpened().isEmpty());
    }

    @Test
    public void speedometerAsksToTurnTheGpsOnAndShowsNightVision() {
        // GPS is turned off and night vision is stored before the screen opens. So the screen
        // starts in the night colour and asks to enable GPS, and yes opens the system location
        // settings.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppUtilities.instance.setPrefNightVision(context, true);
        SpeedometerActivity speedometer = open(startMainMenu(), R.id.speedometer_id, SpeedometerActivity.class);
        assertEquals(context.getColor(R.color.nightVision), background(speedometer.findViewById(R.id.bgSpeedTimeView_id)));

        assertEquals("Your GPS seems to be disabled, do you want to enable it?", latestAlertMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(speedometer).getNextStartedActivity().getAction());
    }

    /** Drives a run to 200 km/h: 20 km/h after 1 s, 100 after 4.2 s more, 200 after 5 s more, then a drop. */
    private SpeedTimeActivity runTo200() {
        // The first fix is at speed zero and arms the run. As the expected times show, timing
        // starts at the first moving fix. So 100 km/h, reached 4.2 s after the 20 km/h fix, reads
        // 4.200s.
        SpeedTimeActivity timer = open(startMainMenu(), R.id.speedTime_id, SpeedTimeActivity.class);
        fix(0, 0);
        fix(kmh(20), 1000);
        fix(kmh(100), 4200);
        fix(kmh(200), 5000);
        fix(kmh(190), 1000);
        return timer;
    }

    @Test
    public void speedTimeTimesTheRunAndShowsTheReachedTargets() {
        // Before any fix the lamp is red and the target is the km/h default from getDefMax.
        SpeedTimeActivity timer = open(startMainMenu(), R.id.speedTime_id, SpeedTimeActivity.class);
        View lamp = timer.findViewById(R.id.lamp_id);
        assertEquals(Color.RED, background(lamp));
        assertEquals("0 - 100 km/h", text(timer, R.id.maxTarget_id));
        assertEquals("km/h", text(timer, R.id.unitText_id));

        // The zero fix arms the run: green lamp, timer at zero.
        fix(0, 0);
        assertEquals(Color.GREEN, background(lamp));
        assertEquals("0.000s", text(timer, R.id.sec_id));
        fix(kmh(20), 1000);
        fix(kmh(100), 4200);
        // The lamp turns yellow once the 100 km/h target is passed. The timer holds 4.200 s, which
        // is the 5.2 s of that fix minus the 1 s of the first moving fix.
        assertEquals(Color.YELLOW, background(lamp));
        assertEquals("4.200s", text(timer, R.id.sec_id));
        fix(kmh(200), 5000);
        // The drop from 200 to 190 ends the run: the lamp returns to red and the result dialog
        // opens.
        fix(kmh(190), 1000);
        assertEquals(Color.RED, background(lamp));

        Dialog result = latestDialog();
        assertTrue(result.isShowing());
        // The first row is the top speed: 200 km/h at 4.2 + 5 = 9.2 s after the first moving fix.
        // The second row is the chosen target. The extra maximum row stays hidden because the
        // target was reached.
        assertEquals("0 - 200 km/h", text(result, R.id.row_limit_id));
        assertEquals("9.200s", text(result, R.id.row_duration_id));
        assertEquals("0 - 100 km/h", text(result, R.id.row_limit_id2));
        assertEquals("4.200s", text(result, R.id.row_duration_id2));
        assertEquals(View.GONE, result.findViewById(R.id.maximTarget).getVisibility());
        assertTrue(destroyOpened().isEmpty());
    }

    @Test
    public void saveStoresTheRunAndCancelStoresNothing() {
        // A screen that was left gets no more fixes: one result dialog, each point saved once.
        open(startMainMenu(), R.id.speedTime_id, SpeedTimeActivity.class).onBackPressed();
        SpeedTimeActivity timer = runTo200();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        // Saving writes one run. Its limit is the chosen 100 km/h target, its time is the 9.200 s
        // of the top speed, and status 1 marks the target as reached. The date is taken from the
        // stored row because the test can't know it in advance.
        tap(latestDialog(), R.id.saveButton_id);
        CRUD crud = new CRUD(context);
        List<SpeedsMax> runs = crud.getAllFromSpeedsMax();
        assertEquals(1, runs.size());
        assertEquals("id=1 limit=100 time=9.200 data=" + runs.get(0).getData() + " status=1", runs.get(0).toString());
        // The kept points are 20, 100 and 200; the 190 km/h drop isn't stored. Each time counts
        // from the 20 km/h fix, which is why that first point reads 0.000s.
        assertEquals("[0 - 20     |     0.000s, 0 - 100     |     4.200s, 0 - 200     |     9.200s]",
                crud.getAllFromSpeedListByMaxId(1).toString());
        // Saving empties the static limits list, and the next zero fix arms a new run on the same
        // screen.
        assertTrue(SpeedTimeActivity.limits.isEmpty());
        fix(0, 1000);
        assertEquals(Color.GREEN, background(timer.findViewById(R.id.lamp_id)));

        // A second run ended with cancel adds no stored run and still empties the limits.
        runTo200();
        tap(latestDialog(), R.id.cancelButton_id);
        assertEquals(1, crud.getAllFromSpeedsMax().size());
        assertTrue(SpeedTimeActivity.limits.isEmpty());
    }

    @Test
    public void theTargetLabelOpensAPickerOfTenToThreeHundred() {
        // The default target of 100 maps to picker index 100 / 10 − 1 = 9. The last displayed
        // value is 300, and index 14 maps back to (14 + 1) × 10 = 150.
        SpeedTimeActivity timer = open(startMainMenu(), R.id.speedTime_id, SpeedTimeActivity.class);
        tap(timer, R.id.maxTarget_id);
        Dialog picker = latestDialog();
        NumberPicker numbers = (NumberPicker) picker.findViewById(R.id.np);
        assertEquals(9, numbers.getValue());
        assertEquals("300", numbers.getDisplayedValues()[numbers.getMaxValue()]);
        assertEquals("km/h", text(picker, R.id.unit_id));
        numbers.setValue(14);
        tap(picker, R.id.okBtn_id);
        assertEquals("0 - 150 km/h", text(timer, R.id.maxTarget_id));
    }

    /**
     * Builds one history row off screen and joins its target, duration and date with bars.
     */
    private String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.row_limit_id) + "|" + text(row, R.id.row_duration_id) + "|" + text(row, R.id.row_data_id);
    }

    @Test
    public void historyListsTheSavedRuns() {
        // storeRuns gives three runs. Each row's duration comes from the run's speed-list entry at
        // its chosen target, not from the run's own stored time. So the first row shows 4.200s
        // rather than 5.000.
        storeRuns();
        HistoryActivity history = open(startMainMenu(), R.id.historyBtn_id, HistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.historyListView_id);
        assertEquals(3, list.getCount());
        String date = new CRUD(context).getAllFromSpeedsMax().get(0).getData();
        // The date is read back from storage and must look like year-month-day
        // hours:minutes:seconds.
        assertTrue(date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("0 - 100 km/h|4.200s|" + date, row(list, 0));
        // The mph run has no speed-list entry at 60, so getSpeedMaxDurbySelected returns an empty
        // text and the row shows dashes.
        assertEquals("0 - 60 mph|---|" + date, row(list, 1));
        assertEquals("0 - 150 km/h|7.500s|" + date, row(list, 2));
    }

    @Test
    public void tappingARunListsItsSpeeds() {
        storeRuns();
        HistoryActivity history = open(startMainMenu(), R.id.historyBtn_id, HistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.historyListView_id);
        // Tapping the third row opens a dialog that lists that run's two speed-list entries, each
        // as target and time.
        assertEquals(List.of("0 - 100     |     4.000s", "0 - 150     |     7.500s"), detailsOf(list, 2));
    }

    @Test
    public void longPressDeletesOneRunAndClearDeletesAll() {
        storeRuns();
        HistoryActivity history = open(startMainMenu(), R.id.historyBtn_id, HistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.historyListView_id);
        CRUD crud = new CRUD(context);

        // Long-pressing the third row asks for confirmation. Yes removes that run, id 3, from both
        // the list and storage, together with its speed-list entries.
        longPress(list, 2);
        assertEquals("Are you sure you want to delete this record?", latestAlertMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, list.getCount());
        assertEquals(2, crud.getAllFromSpeedsMax().size());
        assertTrue(crud.getAllFromSpeedListByMaxId(3).isEmpty());

        // Clear in the options menu asks its own confirmation, then empties the list and both
        // tables.
        shadowOf(history).clickMenuItem(R.id.clear_menu_id);
        assertEquals("Are you sure you want to delete all records?", latestAlertMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list.getCount());
        assertTrue(crud.getAllFromSpeedsMax().isEmpty());
        assertTrue(crud.getAllFromSpeedListByMaxId(1).isEmpty());
    }

    @Test
    public void settingsSaveTheUnitNightVisionAndSound() {
        SpeedTimeActivity timer = open(startMainMenu(), R.id.speedTime_id, SpeedTimeActivity.class);
        View screen = timer.findViewById(R.id.bgSpeedTimeView_id);
        shadowOf(timer).clickMenuItem(R.id.settings_menu_id);
        Dialog settings = pickMphAndNightVision();
        // The night colour is shown as soon as the switch changes, before anything is saved.
        assertEquals(context.getColor(R.color.nightVision), background(screen));
        ((Switch) settings.findViewById(R.id.soundStatus_id)).setChecked(false);
        // Saving closes the dialog and stores the unit, night vision and sound. It also updates
        // the static unit index and resets the target text to the mph default of 60.
        tap(settings, R.id.saveBtn_id);

        assertFalse(settings.isShowing());
        assertEquals(1, AppUtilities.instance.getPrefSelectedUnit(context));
        assertEquals(1, AppUtilities.unitMeasuring);
        assertTrue(AppUtilities.instance.getPrefNightVision(context));
        assertFalse(AppUtilities.instance.getPrefSoundStatus(context));
        assertEquals("mph", text(timer, R.id.unitText_id));
        assertEquals("0 - 60 mph", text(timer, R.id.maxTarget_id));
        assertEquals(context.getColor(R.color.nightVision), background(screen));
    }

    @Test
    public void aboutAndExitDialogs() {
        // The about text carries the app version. Answering no closes it, so latestAlertMessage
        // then finds no showing alert.
        SpeedTimeActivity timer = open(startMainMenu(), R.id.speedTime_id, SpeedTimeActivity.class);
        shadowOf(timer).clickMenuItem(R.id.about_menu_id);
        assertTrue(latestAlertMessage().contains("version: 1.0.1"));
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertNull(latestAlertMessage());

        // No on the exit prompt keeps the screen; yes starts the home screen and finishes this
        // one.
        shadowOf(timer).clickMenuItem(R.id.exit_menu_id);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(timer.isFinishing());
        shadowOf(timer).clickMenuItem(R.id.exit_menu_id);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(timer).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(timer.isFinishing());
    }

    @Test
    public void exitScreenContinuesOpensMoreGamesTheAdOrTheHomeScreen() {
        // More games opens the store link from the string resources. The exit button goes home but
        // leaves the screen open, while continue only finishes it.
        ExitActivity exit = open(startMainMenu(), R.id.exitBtn, ExitActivity.class);
        tap(exit, R.id.moreGamesBtn);
        assertEquals(context.getString(R.string.market_id), shadowOf(exit).getNextStartedActivity().getDataString());
        tap(exit, R.id.exitBtn_id);
        assertTrue(shadowOf(exit).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(exit.isFinishing());
        tap(exit, R.id.continueBtn);
        assertTrue(exit.isFinishing());

        // On a fresh exit screen, tapping the house ad opens its link and finishes the screen.
        exit = open(startMainMenu(), R.id.exitBtn, ExitActivity.class);
        tap(exit, R.id.exitImage);
        assertEquals(AppUtilities.instance.IMAGE_URL, shadowOf(exit).getNextStartedActivity().getDataString());
        assertTrue(exit.isFinishing());
    }

    @Test
    public void arrowPageOpensTheAdAndSlidesBack() {
        // The ad opens a view intent. Both the arrow button and back finish the page with the same
        // exit animation.
        ArrowActivity arrow = open(startMainMenu(), R.id.arrowBtn_id, ArrowActivity.class);
        tap(arrow, R.id.adImg_id);
        assertEquals(Intent.ACTION_VIEW, shadowOf(arrow).getNextStartedActivity().getAction());
        tap(arrow, R.id.arrowBtn_id);
        assertTrue(arrow.isFinishing());
        assertEquals(R.anim.animation_in, shadowOf(arrow).getPendingTransitionExitAnimationResourceId());

        arrow = open(startMainMenu(), R.id.arrowBtn_id, ArrowActivity.class);
        arrow.onBackPressed();
        assertTrue(arrow.isFinishing());
        assertEquals(R.anim.animation_in, shadowOf(arrow).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void buttonsAndMenuItemsClickWhileTheSoundIsOn() {
        // Sound defaults to on, and each tapped button and each picked menu item plays one click,
        // two in all. After sound is turned off, the same taps add none.
        StartActivity menu = startMainMenu();
        tap(menu, R.id.exitBtn);
        shadowOf(menu).clickMenuItem(R.id.about_menu_id);
        assertEquals(2, ClickCounter.clicks);

        AppUtilities.instance.setPrefSoundStatus(context, false);
        tap(menu, R.id.exitBtn);
        shadowOf(menu).clickMenuItem(R.id.about_menu_id);
        assertEquals(2, ClickCounter.clicks);
    }

    @Test
    public void theHouseAdShowsOnTheExitAndArrowPages() {
        // Both ad screens show the same house-ad bitmap kept in AppUtilities, 320 pixels wide, and
        // its link uses https.
        StartActivity menu = startMainMenu();
        ExitActivity exit = open(menu, R.id.exitBtn, ExitActivity.class);
        ArrowActivity arrow = open(menu, R.id.arrowBtn_id, ArrowActivity.class);
        assertNotNull(AppUtilities.instance.AD_IMAGE);
        assertEquals(320, AppUtilities.instance.AD_IMAGE.getWidth());
        assertSame(AppUtilities.instance.AD_IMAGE, ((BitmapDrawable) ((ImageView) exit.findViewById(R.id.exitImage)).getDrawable()).getBitmap());
        assertSame(AppUtilities.instance.AD_IMAGE, ((BitmapDrawable) ((ImageView) arrow.findViewById(R.id.adImg_id)).getDrawable()).getBitmap());
        assertTrue(AppUtilities.instance.IMAGE_URL.startsWith("https://"));
    }
}
