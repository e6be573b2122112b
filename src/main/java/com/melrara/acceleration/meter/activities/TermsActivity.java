/*
 * Terms screen: declining finishes it, agreeing restarts the main menu in a fresh task, and back
 * opens the exit dialog instead of leaving.
 */
package com.melrara.acceleration.meter.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melrara.acceleration.meter.R;
import com.melrara.acceleration.meter.managers.DialogManager;

public class TermsActivity extends Activity {
    private Button agreeBtn, noBtn;
    /**
     * Holds this activity for use inside the anonymous click listeners.
     */
    Activity thisA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        thisA = this;
        noBtn = (Button) findViewById(R.id.noThanksBtn);
        agreeBtn = (Button) findViewById(R.id.agreeBtn);

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thisA.finish();
            }
        });

        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(thisA, StartActivity.class);
                // New-task plus clear-task removes this terms screen, so back from the menu cannot
                // return to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                thisA.startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        DialogManager.instance.buildExit(this);
    }
}
