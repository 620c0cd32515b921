/*
 * Shows the terms and privacy text with an agree button on first use; agreeing records the day in
 * preferences and opens the drawer screen as a fresh task, while later visits hide the button and
 * only show the text.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.analytics.EventLabel;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;

/**
 * Shows the terms and privacy text. On the first run "I agree" stores terms_agreed_date (start of
 * today, as a Long) and opens the main screen; once agreed, the text is only shown.
 */
public class TermsAndPrivacyActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_terms_and_privacy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.terms_and_privacy_title));
        View agreeButton = findViewById(R.id.btn_i_agree);
        // A stored 0, which is also the default, means not yet agreed; the stored value must be a
        // Long for the cast to work.
        if ((Long) PreferenceStore.getPreference("terms_agreed_date", 0L) != 0) {
            agreeButton.setVisibility(View.GONE);
            // Returning here leaves the hidden button without a click listener.
            return;
        }
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(ScreenName.termsAndPrivacy, UserAction.tapIAgree, EventLabel.agreeTapped.toString(), "Terms and Privacy Screen");
                // Storing the start of today, a nonzero value, makes every later open take the
                // branch that hides the button.
                PreferenceStore.putPreference("terms_agreed_date", DateTimeUtils.startOfToday());
                Intent intent = new Intent(TermsAndPrivacyActivity.this, NavigationDrawerActivity.class);
                // Clearing the task removes this screen and anything below it, so Back from the
                // main screen does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow just closes the screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("Terms and Privacy Screen");
    }
}
