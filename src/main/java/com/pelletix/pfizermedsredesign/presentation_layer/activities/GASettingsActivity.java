/*
 * Shows and changes whether analytics is used, through a single switch. onCreate sets the switch
 * from the stored preference, which defaults to on. Each later toggle sends an analytics event
 * labelled on or off and stores the new value.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker;
import com.pelletix.pfizermedsredesign.analytics.EventLabel;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;

public class GASettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener
{

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_gasettings;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		String label;

		if (isChecked)
		{
			// The label fills the option-tapped template with the localized on or off text.
			label = String.format(EventLabel.googleAnalyticsOptionTapped.toString(), getString(R.string.ga_on_label));
		}
		else
		{
			label = String.format(EventLabel.googleAnalyticsOptionTapped.toString(), getString(R.string.ga_off_label));
		}

		AnalyticsTracker.getInstance().sendEvent
				(   ScreenName.googleAnalytics,
						UserAction.tapGoogleAnalyticsOption,
						label,
						"Google Analytics Screen"
				);
		// The preference is written after the event is sent, so turning analytics off still
		// reports that tap.
		PreferenceStore.putPreference("use_google_analytics_pref_key", isChecked);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.settings_google_analytics));
		showAnalyticsPreference();
	}

	/**
	 * Returns true for every item and only finishes on the home button.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			finish();
		}
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		trackScreen("Google Analytics Screen");
	}

	/**
	 * Shows the stored analytics preference on the switch.
	 */
	private void showAnalyticsPreference()
	{
		// With no stored value the switch shows analytics as on.
		boolean usesGa = (Boolean) PreferenceStore.getPreference("use_google_analytics_pref_key", true);
		Switch analyticsSwitch = (Switch) findViewById(R.id.switch_ga_settings);

		if (analyticsSwitch == null)
		{
			return;
		}

		// The switch is set before the listener is attached, so showing the stored value does not
		// send an event or write the preference.
		analyticsSwitch.setChecked(usesGa);
		analyticsSwitch.setOnCheckedChangeListener(this);
	}
}
