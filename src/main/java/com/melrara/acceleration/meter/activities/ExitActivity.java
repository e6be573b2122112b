/*
 * Exit screen whose four clickable views all go through one onClick switch on the view id, after a
 * shared click sound. Continue closes the screen, more games opens the market_id string as a view
 * URI, exit sends the user to the home screen, and the ad image closes the screen and opens
 * IMAGE_URL.
 */
package com.melrara.acceleration.meter.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.melrara.acceleration.meter.R;
import com.melrara.acceleration.meter.utils.AppUtilities;

public class ExitActivity extends AppCompatActivity implements View.OnClickListener {

    Button continueBtn;
    Button moreGamesBtn;
    Button exitBtn;
    ImageButton imageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        //getAllViews()
        continueBtn = (Button) findViewById(R.id.continueBtn);
        moreGamesBtn = (Button) findViewById(R.id.moreGamesBtn);
        exitBtn = (Button) findViewById(R.id.exitBtn_id);

        imageButton = (ImageButton) findViewById(R.id.exitImage);

        //onClickEvent
        continueBtn.setOnClickListener(this);
        moreGamesBtn.setOnClickListener(this);
        exitBtn.setOnClickListener(this);
        imageButton.setOnClickListener(this);

        //set AD_IMAGE
        imageButton.setImageBitmap(AppUtilities.instance.AD_IMAGE);
    }

    @Override
    public void onClick(View v) {

        AppUtilities.instance.playClickSound(this);

        // Only the four ids registered in onCreate reach this switch; any other id would play the
        // sound and do nothing more.
        switch (v.getId()){

            case R.id.continueBtn:
                // The default back handling finishes this screen and returns to the one that
                // opened it.
                onBackPressed();
                break;

            case R.id.moreGamesBtn:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_id))));
                break;

            case R.id.exitBtn_id:
                //go to the home screen
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // Starting the home category sends this app's activities to the background without
                // finishing them. FLAG_ACTIVITY_NEW_TASK is set because the home screen runs in
                // another app's task.
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                break;

            case R.id.exitImage:
                // Finishing is only requested here, so the view intent on the next line is still
                // started from this activity.
                onBackPressed(); //close this activity
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AppUtilities.instance.IMAGE_URL)));
                break;

        }

    }
}
