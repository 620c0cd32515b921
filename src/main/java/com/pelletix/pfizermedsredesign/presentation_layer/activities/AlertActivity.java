/*
 * Shows a full-screen notice whose title and body depend on the alert kind carried by the
 * launching intent. onCreate installs the toolbar and looks up both text views before calling
 * showAlertMessage, because the listener callbacks write to those views.
 * AlertIntentHandler.dispatchAlert reads the intent and calls back into the listener. Four
 * callbacks fill in text, while the never-validated case opens ConfigrationLockActivity and closes
 * this screen. Back either closes the app's activities or behaves normally, depending on
 * RecallManager.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.net.model.RecallManager;
import com.pelletix.net.model.AlertIntentHandler;

public class AlertActivity extends AppCompatActivity {
    private TextView   titleView;
    private TextView   bodyView;

    /**
     * Sets the Title for Toolbar
     *
     * @param title Title to show in Toolbar
     */
    private void setToolbarTitle(String title) {
        // The action bar is null when onCreate found no toolbar, and the title is then skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    private void showAlertMessage() {
        final AlertIntentHandler.AlertListener alertListener = new AlertIntentHandler.AlertListener() {
            @Override
            public void onDecommissioned() {
                titleView.setText(R.string.title_decommissioned);
                bodyView.setText(R.string.body_decommissioned);
            }

            @Override
            public void onRecalled() {
                titleView.setText(R.string.title_recalled);
                bodyView.setText(R.string.body_recalled);
            }

            @Override
            public void onVersionConflict() {
                titleView.setText(R.string.title_version_conflict);
                bodyView.setText(R.string.body_version_conflict);
            }

            @Override
            public void onValidationTimeOut() {
                titleView.setText(R.string.title_validation_timeout);
                bodyView.setText(R.string.body_validation_timeout);
            }

            @Override
            public void onNeverValidated() {
                Intent intent = new Intent(AlertActivity.this, ConfigrationLockActivity.class);
                startActivity(intent);
                finish();
            }
        };
        AlertIntentHandler.dispatchAlert(getIntent(), alertListener);
    }

    @Override
    public void onBackPressed() {
        // While an alert is still required, back calls finishAffinity, which closes this screen
        // and the activities below it that share its affinity instead of revealing them.
        if (RecallManager.isAlertRequired()) {
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        setToolbarTitle(getString(R.string.app_display_name));

        titleView = (TextView) findViewById(R.id.txv_alert_title);
        bodyView =  (TextView) findViewById(R.id.txv_alert_body);

        showAlertMessage();
    }
}
