/*
 * Help overlay opened from the help icon on the medication entry screen. It wires its close button
 * after the base onCreate and records a screen view on every resume.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelletix.au.PfizerMeds.R;

public class EnterMedsOverlayActivity extends BaseActivity {

    /**
     * A missing close view is skipped, which leaves only back navigation to close the overlay.
     */
    private void bindCloseButton() {
        ImageView imgClose = (ImageView) findViewById(R.id.imgBtn_closeEnter);
        if (imgClose != null) {
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_enter_med_overlay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindCloseButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("Enter medication help Screen");
    }
}
