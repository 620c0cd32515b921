/*
 * Shows the scan-help overlay layout, closes it when the close image is tapped, and records a
 * screen view each time it resumes.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelletix.au.PfizerMeds.R;

/**
 * Screen to display scan medication help information overlay
 */
public class ScanOverlayActivity extends BaseActivity {
	
	private void bindCloseButton() {

		ImageView closeView = (ImageView) findViewById(R.id.imgBtn_closeScan);
		// The close listener is set only when the layout contains that view.
		if (closeView != null) {
			closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ScanOverlayActivity.this.finish();
				}
			});
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_scan_overlay;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindCloseButton();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		trackScreen("Scan medication help Screen");
	}
}
