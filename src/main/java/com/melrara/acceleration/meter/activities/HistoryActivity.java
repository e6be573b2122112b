/*
 * Lists the saved max-speed records, which CRUD reads from the database once at creation and a
 * ListAdapter shows in a ListView. A tap on a row passes the adapter's item id to DialogManager to
 * build that record's details. A long press passes the record's database id and the ListView to a
 * delete alert, and the clear menu item passes the ListView to clearAllRecords. The two buttons
 * open the exit screen or the arrow screen. Dialogs that DialogManager marks as shown are rebuilt
 * after a state restore, and night mode is applied after each resume.
 */
package com.melrara.acceleration.meter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.melrara.acceleration.meter.R;
import com.melrara.acceleration.meter.custom.ListAdapter;
import com.melrara.acceleration.meter.database.CRUD;
import com.melrara.acceleration.meter.database.SpeedsMax;
import com.melrara.acceleration.meter.managers.DialogManager;
import com.melrara.acceleration.meter.utils.AppUtilities;

import java.util.ArrayList;

public class HistoryActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate; each instance holds its own adapter.
     */
    public ListAdapter listAdapter;


    private ListView mainListView;
    private Button exitBtn;
    private Button arrowBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //set current xml
        setContentView(R.layout.activity_history);

        //taking views from xml
        mainListView = (ListView) findViewById(R.id.historyListView_id);
        exitBtn = (Button) findViewById(R.id.exitBtn);
        arrowBtn = (Button) findViewById(R.id.arrowBtn_id);

        //set onClickEvent
        exitBtn.setOnClickListener(this);
        arrowBtn.setOnClickListener(this);

        //read all from Database
        final CRUD crud = new CRUD(this);
        // Read once at creation; arr is the list the long-click handler below indexes into. The
        // adapter keeps it, and refills it in place after a delete or a clear.
        final ArrayList<SpeedsMax> arr = crud.getAllFromSpeedsMax();

        //create adapter
        listAdapter = new ListAdapter(this, arr);
        //set created adapter to listview
        mainListView.setAdapter(listAdapter);

        //on listItem click
        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The record to show is whatever ListAdapter.getItemId returns for the tapped
            // position, narrowed from long to int.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //get object id from adapter
                int id_click =(int) listAdapter.getItemId(position);

                //forward to dialog manager to build record list
                DialogManager.instance.buildHistoryRecordList(HistoryActivity.this,id_click);

            }
        });

        //onLongClickEvent on ListView
        mainListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes the captured arr, so arr must stay in step with the rows on
                // screen. The alert gets the record's database id rather than the position, along
                // with the ListView.
                int id_stergere = arr.get(position).getId();
                DialogManager.instance.buildDeleteAlert(HistoryActivity.this,mainListView,id_stergere);

                // Returning true consumes the long press, so the ordinary item click does not fire
                // as well.
                return true;
            }

        });

        //load Banner Ad
        AppUtilities.instance.loadBannerAd(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_history, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The sound plays for every selected item, including items this method does not handle.
        AppUtilities.instance.playClickSound(this);

        int id = item.getItemId();

        if (id == R.id.about_menu_id) {

            DialogManager.instance.buldAbout(this);

        }
        else if (id == R.id.exit_menu_id){

            DialogManager.instance.buildExit(this);


        }
        else if(id == R.id.clear_menu_id){
            DialogManager.instance.clearAllRecords(this, mainListView);
        }


        // Every branch only opens a dialog and then falls through to the superclass call, whose
        // result is returned, so no item is reported as handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing of this screen's own is saved; the list is reloaded from the database when the
        // activity is created again.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // DialogManager.instance is shared, so its shown flags survive the recreation of this
        // activity. The settings dialog gets null for the two views that the speed screen passes
        // from its unit and max labels.
        if(DialogManager.instance.isSettingsShown){
            DialogManager.instance.buildSettings(this,null,null);
        }

        if(DialogManager.instance.isAboutShown){
            DialogManager.instance.buldAbout(this);
        }

    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {

        switch(keycode) {
            case KeyEvent.KEYCODE_MENU:
                AppUtilities.instance.playClickSound(this);
                // Returning true consumes the menu key, so the system's menu-key handling never
                // runs.
                return true;

            case KeyEvent.KEYCODE_BACK:

                AppUtilities.instance.playClickSound(this);

                // The back key only adds the click sound; the break lets the superclass do the
                // normal back handling.
                break;
        }

        return super.onKeyDown(keycode, e);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after every resume, so a night mode change made elsewhere is applied when the user
        // returns to this screen.
        AppUtilities.instance.setNightMode(this);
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
                // Called right after startActivity so that it sets the transition for this launch;
                // ArrowActivity uses the reverse pair when it closes.
                overridePendingTransition(R.anim.animation_out,R.anim.no_anim);
                break;

        }

    }


}
