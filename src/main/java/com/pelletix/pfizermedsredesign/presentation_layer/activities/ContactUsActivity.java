/*
 * Shows the contact screen by placing a ContactUsFragment, tagged "contact_us_fragment", into the
 * container of the shared inbox layout, and closes when the toolbar up arrow is pressed.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.ContactUsFragment;

public class ContactUsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        // Reuses the inbox layout, which supplies the frag_container view that onCreate fills.
        return R.layout.activity_inbox;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState != null) return;
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frag_container, ContactUsFragment.newInstance(), "contact_us_fragment");
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return false;
        }
    }
}
