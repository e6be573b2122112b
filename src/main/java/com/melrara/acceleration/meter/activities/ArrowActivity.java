/*
 * Shows a screen with an ad image and an arrow button. The arrow button and the back key both
 * close it with the same pair of transition animations, and a tap on the image opens IMAGE_URL
 * through a view intent.
 */
package com.melrara.acceleration.meter.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.melrara.acceleration.meter.R;
import com.melrara.acceleration.meter.utils.AppUtilities;

public class ArrowActivity extends AppCompatActivity{

    private ImageButton arrowBtn;
    private ImageView adImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //set current xml
        setContentView(R.layout.activity_arrow);

        //getAllViews()
        arrowBtn = (ImageButton)findViewById(R.id.arrowBtn_id);
        adImage = (ImageView) findViewById(R.id.adImg_id);

        //setAllViews()
        adImage.setImageBitmap(AppUtilities.instance.AD_IMAGE);

        //onClick events
        arrowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtilities.instance.playClickSound(ArrowActivity.this);
                finish();
                // Set after finish() so that this close uses no_anim as the enter animation and
                // animation_in as the exit one. That is the reverse of the pair the history and
                // speed screens pass when they open this screen.
                overridePendingTransition(R.anim.no_anim,R.anim.animation_in);
            }
        });

        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtilities.instance.playClickSound(ArrowActivity.this);
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AppUtilities.instance.IMAGE_URL)));
            }
        });

    }


    @Override
    public void onBackPressed() {
        // Replaces the default back handling, so the back key closes the screen the same way as
        // the arrow button.
        finish();
        overridePendingTransition(R.anim.no_anim,R.anim.animation_in);
    }
}
