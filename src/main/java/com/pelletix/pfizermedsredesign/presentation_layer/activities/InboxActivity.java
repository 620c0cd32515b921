/*
 * Hosts the inbox list by adding InboxFragment to the frame container, tagged "inbox_fragment", on
 * first creation only. The home button closes the screen, and other menu items are left unhandled.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.InboxFragment;

public class InboxActivity extends BaseActivity
{
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_inbox;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A recreated screen gets its inbox fragment back from the saved state.
        if (savedInstanceState != null) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frag_container,
                                   InboxFragment.newInstance(),
                                   "inbox_fragment");
        transaction.commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        switch(id){
            case android.R.id.home:
                finish();
                break;
            default:

                // Any other item returns false so that other handlers may take it.
                return false;
        }

        return true;
    }
}
