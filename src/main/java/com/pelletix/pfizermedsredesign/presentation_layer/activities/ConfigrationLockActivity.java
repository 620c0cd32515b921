package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelletix.au.PfizerMeds.R;

/**
 * Shown when the app has no data or was never validated: tells the user to connect and retry.
 * Like AlertActivity it does not extend BaseActivity, so it runs no recall check of its own.
 */
public class ConfigrationLockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configration_lock);
        findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the launch, and with it the sync, again in a fresh task.
                Intent intent = new Intent(ConfigrationLockActivity.this, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
