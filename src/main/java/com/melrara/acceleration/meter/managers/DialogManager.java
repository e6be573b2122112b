/*
 * Builds and shows the app's dialogs through one shared instance: a GPS prompt, the speed history
 * list, a plain message, about, exit, settings, two delete confirmations, a target-speed picker
 * and the speeds summary shown after a run. State lives on the instance between calls. The
 * settings and about flags are set when those dialogs open and cleared by their buttons,
 * spinnerPos carries the unit choice from the settings spinner to its Save button, and the target
 * fields must be filled before buildSpeedsDialog reads them. Each database action opens its own
 * CRUD, and preferences, sounds and units go through AppUtilities.instance. buildSpeedsDialog
 * expects SpeedTimeActivity.limits to hold the run's SpeedList rows, and both of its buttons empty
 * that list.
 */
package com.melrara.acceleration.meter.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.melrara.acceleration.meter.R;
import com.melrara.acceleration.meter.activities.SpeedTimeActivity;
import com.melrara.acceleration.meter.custom.ListAdapter;
import com.melrara.acceleration.meter.database.CRUD;
import com.melrara.acceleration.meter.database.SpeedList;
import com.melrara.acceleration.meter.database.SpeedsMax;
import com.melrara.acceleration.meter.utils.AppUtilities;

import java.util.ArrayList;

public class DialogManager {

	/**
	 * The single shared instance, so the public flags and target fields below are shared by every
	 * caller that goes through it.
	 */
	public static DialogManager instance = new DialogManager();
	
	/**
	 * Set when buildSettings or buldAbout opens its dialog, and cleared only by that dialog's own
	 * buttons (Save or Cancel, or oK).
	 */
	public boolean isSettingsShown = false;
	public boolean isAboutShown = false;
	/**
	 * Unit index: loaded from preferences when settings open, replaced by each spinner selection,
	 * and written back only by Save.
	 */
	private int spinnerPos;
	
	/**
	 * Decide which of the three rows buildSpeedsDialog shows; clearVars resets them after Save or
	 * Cancel.
	 */
	public boolean target1Show = false;
	public boolean target2Show = false;
	public boolean target3Show = false;
	/**
	 * Texts for the speeds dialog rows; each time gets "s" appended on display, so a time1 of
	 * "4.2" shows as "4.2s".
	 */
	public String target1;
	public String time1;
	public String target2;
	public String time2;
	public String target3;
	public String time3;
	
	/**
	 * Non-cancelable prompt: Yes opens the system location settings screen and No only dismisses,
	 * and nothing is reported back to the caller either way.
	 */
	public void buildAlertMessageNoGps(final Activity activity) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								activity.startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Loads every SpeedList row linked to id_record and lists each row's toString text in a
	 * dialog; an id with no rows gives an empty list, and both buttons only dismiss.
	 */
	public void buildHistoryRecordList(final Context context, int id_record) {
		final CRUD crud = new CRUD(context);
		System.out.println("Build HISTORY RECORD: "+id_record);
		final ArrayList<SpeedList> arr = crud.getAllFromSpeedListByMaxId(id_record);
		ArrayList<String> speedsList = new ArrayList<String>();
		for (SpeedList speedList : arr) {
			speedsList.add(speedList.toString());
		}
		
	      //Prepare the alert box
	      AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
	      
	      //Prepare listview in dialog
	      View convertView = LayoutInflater.from(context).inflate(R.layout.list, null); 
	      alertbox.setView(convertView);
	      alertbox.setTitle("Speed History");
	      ListView lv = (ListView) convertView.findViewById(R.id.listView1);
	    		  
	      // simple_list_item_1 holds a single TextView, so each line shows exactly the string
	      // built from SpeedList.toString above.
	      ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, speedsList);
	      lv.setAdapter(adapter);

	      // set a positive/yes button
	      alertbox.setPositiveButton("OK", null);
	      // set a negative/no button
	      alertbox.setNegativeButton("Cancel", null);
	      // show the alert box
	      alertbox.show();
	}
	
	/**
	 * Cancelable message with one button, which only dismisses; the caller gets no result back.
	 */
	public void buildAlert(final Activity activity,String mes) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);
		builder.setMessage(mes)
				.setCancelable(true)
				.setNegativeButton("oK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Sets isAboutShown before showing; only the oK button's handler sets it back to false.
	 */
	public void buldAbout(final Context context) 
	{
		isAboutShown = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("About \nversion: 1.0.1\n"+"developer: devname \ncompany: Example Apps INC \n2012-2015 © Cpyright \nAll Rights Reserved")
		.setCancelable(true)
		.setNegativeButton("oK",
					new DialogInterface.OnClickListener() {
						public void onClick(
								final DialogInterface dialog,
								final int id) {
							isAboutShown = false;
			                dialog.cancel();
						}
					});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Yes plays the click sound, starts the home screen as a new task, then finishes only this
	 * activity; No just plays the click sound while the builder's default handling closes the
	 * dialog.
	 */
	public void buildExit(final Activity activity) {
		new AlertDialog.Builder(activity)
        .setMessage("Are you sure you want to exit?")
        .setCancelable(false)
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int id)
            {
            	AppUtilities.instance.playClickSound(activity);
            	Intent intent = new Intent(Intent.ACTION_MAIN);
            	intent.addCategory(Intent.CATEGORY_HOME);
            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	activity.startActivity(intent);
            	activity.finish();
            }
        })
        .setNegativeButton("No", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which)
            {
            	AppUtilities.instance.playClickSound(activity);
            }
        })
        .show();
	}
	
	/**
	 * The night-vision preview and both setNightMode calls run only when unitTxt is non-null, and
	 * the unit label is refreshed only then too; maxLimit is refreshed on Save only if it is
	 * non-null.
	 */
	public void buildSettings(final Activity activity, final TextView unitTxt, final TextView maxLimit) {
		isSettingsShown = true;
		// permitAll turns off StrictMode checks for the calling thread from here on, not just
		// while this dialog is open.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		final Dialog settingsDialog = new Dialog(activity);
		settingsDialog.setContentView(R.layout.dialog_settings);
		settingsDialog.setTitle("Settings");
		
		final Spinner spinner = (Spinner) settingsDialog.findViewById(R.id.spinner_id);
		final Button cancelBtn = (Button) settingsDialog.findViewById(R.id.cancelBtn_id);
		final Button saveBtn = (Button) settingsDialog.findViewById(R.id.saveBtn_id);
		final Switch nightVision = (Switch)settingsDialog.findViewById(R.id.nightVision_id);
		final Switch soundStatus = (Switch)settingsDialog.findViewById(R.id.soundStatus_id);
		
		boolean nightVs = AppUtilities.instance.getPrefNightVision(activity);
		nightVision.setChecked(nightVs);
		
		boolean sndStatus = AppUtilities.instance.getPrefSoundStatus(activity);
		soundStatus.setChecked(sndStatus);
		
		// Only previews the background colour of bgSpeedTimeView_id in the activity and saves
		// nothing; Save stores the switch state, while Cancel calls setNightMode without storing
		// it.
		nightVision.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  

		    @Override  
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
		        if (unitTxt != null){
		        if (isChecked) {
		        	int bgColor = ContextCompat.getColor(activity,R.color.nightVision);
		        	activity.findViewById(R.id.bgSpeedTimeView_id).setBackgroundColor(bgColor);
				} else {
		        	int bgColor = ContextCompat.getColor(activity,R.color.dayVision);
		        	activity.findViewById(R.id.bgSpeedTimeView_id).setBackgroundColor(bgColor);
		        }	
		        }		          
		    }  
		}); 
		// Unlike night vision, each toggle writes the sound preference at once, so Cancel does not
		// undo it.
		soundStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  

		    @Override  
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
		        if (isChecked) {
		        	AppUtilities.instance.setPrefSoundStatus(activity, true);
				} else {
		        	AppUtilities.instance.setPrefSoundStatus(activity, false);
		        }		          
		    }  
		});
		
		// The restored index goes straight into spinnerPos; the selection listener is attached
		// later in this method.
		spinnerPos=AppUtilities.instance.getPrefSelectedUnit(activity);
		System.out.println("Spinner Poz cookie: "+spinnerPos);
		spinner.setSelection(spinnerPos);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppUtilities.instance.playClickSound(activity);
				if (unitTxt != null)
					AppUtilities.instance.setNightMode(activity);
				isSettingsShown = false;
				settingsDialog.cancel();
			}
		});
		
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppUtilities.instance.playClickSound(activity);
				// The unit is saved to preferences and also copied to the static
				// AppUtilities.unitMeasuring before the label and getDefMax are refreshed.
				AppUtilities.instance.setPrefSelectedUnit(activity,spinnerPos);
				AppUtilities.unitMeasuring = spinnerPos;
				if (unitTxt != null)
					unitTxt.setText(spinner.getSelectedItem().toString());
				if (maxLimit != null) {
					String maxTxt = AppUtilities.instance.getDefMax();
					maxLimit.setText(maxTxt);					
				}
				
				// Both switch states are saved here, before setNightMode is called, so a toggle
				// made in this dialog is kept.
				AppUtilities.instance.setPrefNightVision(activity, nightVision.isChecked());
				AppUtilities.instance.setPrefSoundStatus(activity, soundStatus.isChecked());
				if (unitTxt != null)
					AppUtilities.instance.setNightMode(activity);
				
				isSettingsShown = false;
				settingsDialog.cancel();
			}
		});
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, 
		            int position, long id) {
		        // Only records the choice; nothing is persisted until Save.
		        spinnerPos = position;

		    }

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		
		settingsDialog.show();
	}
	
/**
 * The SpeedList rows for the id are removed before its SpeedsMax row. The shown list is then
 * refilled from the table in place, so the screen's listeners index the rows that it shows.
 */
public void buildDeleteAlert(final Context ctx, final ListView mainListView, final int id_stergere){
		
		new AlertDialog.Builder(ctx)
        .setMessage("Are you sure you want to delete this record?")
        .setCancelable(false)
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int id)
            {
            	CRUD crud = new CRUD(ctx);
            	crud.deleteSpeedList(id_stergere);
            	crud.deleteSpeedMax(id_stergere);
        		ArrayList<SpeedsMax> arr = crud.getAllFromSpeedsMax();
        		((ListAdapter) mainListView.getAdapter()).updateReceiptsList(arr);
            }
        })
        .setNegativeButton("No", null).show();
	}
	
	/**
	 * Every record is deleted, then the shown list is refilled in place from the now empty table.
	 */
	public void clearAllRecords(final Context context, final ListView mainListView) {
		
		new AlertDialog.Builder(context)
        .setMessage("Are you sure you want to delete all records?")
        .setCancelable(false)
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int id)
            {
            	CRUD crud = new CRUD(context);
            	crud.deleteAllRecords();
            	ArrayList<SpeedsMax> arr = crud.getAllFromSpeedsMax();
        		((ListAdapter) mainListView.getAdapter()).updateReceiptsList(arr);
            }
        })
        .setNegativeButton("No", null).show();
	}
	
	/**
	 * Picker index i shows i*10+10, so its 30 entries run from "10" (index 0) to "300" (index 29).
	 * OK writes "0 - " plus the shown value and the current unit into maxLimit; for example, index
	 * 5 gives "0 - 60 " and the unit. Cancel leaves maxLimit unchanged.
	 */
	public void buildSelectSpeed(final Activity activity, final TextView maxLimit) {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		final Dialog targetDialog = new Dialog(activity);
		targetDialog.setContentView(R.layout.dialog_select_target);
		targetDialog.setTitle("Choose Target");
		
		final Button cancelBtn = (Button) targetDialog.findViewById(R.id.cancelBtn_id);
		final Button okBtn = (Button) targetDialog.findViewById(R.id.okBtn_id);
		final TextView unitTxt = (TextView)targetDialog.findViewById(R.id.unit_id);
		unitTxt.setText(AppUtilities.instance.getUnit());
		final String[] nums = new String[30];
		for(int i=0; i<nums.length; i++)
	        nums[i] = ""+ (i*10+10);
		final NumberPicker np = (NumberPicker)targetDialog.findViewById(R.id.np);
	    np.setMaxValue(nums.length-1);
	    np.setMinValue(0);
	    np.setDisplayedValues(nums);
	    // maxLimit must be non-null here. Its current text is mapped back to a picker index, which
	    // has to fall within 0..29.
	    int i = AppUtilities.instance.getIndexOfSelect(maxLimit.getText().toString());
	    np.setValue(i);
	    // Blocking descendant focus keeps the picker's inner text field from taking focus, so
	    // values can be scrolled but not typed.
	    np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppUtilities.instance.playClickSound(activity);
				targetDialog.cancel();
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppUtilities.instance.playClickSound(activity);
				maxLimit.setText("0 - "+nums[np.getValue()]+" "+AppUtilities.instance.getUnit());
				targetDialog.cancel();
			}
		});
		targetDialog.show();
	}
	
	/**
	 * One row is shown for each of target1Show, target2Show and target3Show that is true. Save
	 * stores the run and Cancel discards it; an outside tap cannot close the dialog because of
	 * setCanceledOnTouchOutside(false).
	 */
	public void buildSpeedsDialog(final Activity activity, final SpeedsMax speedsMax) {
		final Dialog speedsDialog = new Dialog(activity);
		speedsDialog.setContentView(R.layout.dialog_speeds);
		speedsDialog.setTitle("Speeds - Target");
		speedsDialog.setCanceledOnTouchOutside(false);
		
		final LinearLayout defaultTarget = (LinearLayout)speedsDialog.findViewById(R.id.defaultTarget);
		final TextView target1 = (TextView)speedsDialog.findViewById(R.id.row_limit_id);
		final TextView time1 = (TextView)speedsDialog.findViewById(R.id.row_duration_id);
		final LinearLayout selectedTarget = (LinearLayout)speedsDialog.findViewById(R.id.selectedTarget);
		final TextView target2 = (TextView)speedsDialog.findViewById(R.id.row_limit_id2);
		final TextView time2 = (TextView)speedsDialog.findViewById(R.id.row_duration_id2);
		final LinearLayout maximTarget = (LinearLayout)speedsDialog.findViewById(R.id.maximTarget);
		final TextView target3 = (TextView)speedsDialog.findViewById(R.id.row_limit_id3);
		final TextView time3 = (TextView)speedsDialog.findViewById(R.id.row_duration_id3);
		final Button  saveButton = (Button)speedsDialog.findViewById(R.id.saveButton_id);
		final Button cancelButton = (Button)speedsDialog.findViewById(R.id.cancelButton_id);
		defaultTarget.setVisibility(View.VISIBLE);
		selectedTarget.setVisibility(View.VISIBLE);
		maximTarget.setVisibility(View.VISIBLE);
		if(!target1Show)
			defaultTarget.setVisibility(View.GONE);
		if(!target2Show)
			selectedTarget.setVisibility(View.GONE);
		if(!target3Show)
			maximTarget.setVisibility(View.GONE);

		target1.setText(this.target1);
		time1.setText(this.time1 + "s");
		target2.setText(this.target2);
		time2.setText(this.time2 + "s");
		target3.setText(this.target3);
		time3.setText(this.time3 + "s");
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppUtilities.instance.playClickSound(activity);
				final CRUD db = new CRUD(activity);
				// The SpeedsMax row is inserted first so that its new id can be stamped on every
				// SpeedList in limits, which links them to the record that buildHistoryRecordList
				// later looks up by id.
				long maxId = db.insertSpeedsMax(speedsMax);
				System.out.println("Max inserted id = "+ maxId);
				for (SpeedList sl : SpeedTimeActivity.limits) {
					System.out.println(sl.toString());
					sl.setId_max(maxId);
					db.insertSpeedList(sl,maxId);
				}
				// Emptying the static list and resetting the flags means the next run starts with
				// no leftover rows or visible targets.
				SpeedTimeActivity.limits.clear();
				clearVars();
				speedsDialog.cancel();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppUtilities.instance.playClickSound(activity);
				SpeedTimeActivity.limits.clear();
				clearVars();
				speedsDialog.cancel();
			}
		});
		speedsDialog.show();
	}
	
	/**
	 * Resets only the visibility flags; the target and time strings keep their values until the
	 * fields are set again.
	 */
	private void clearVars() {
		target1Show = false;
		target2Show = false;
		target3Show = false;
	}
}
