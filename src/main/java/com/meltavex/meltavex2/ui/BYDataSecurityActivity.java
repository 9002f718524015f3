package com.meltavex.meltavex2.ui;

import android.os.Bundle;

import com.meltavex.meltavex2.R;

/**
 * Shows the data privacy statement, opened from the legal texts of the registration and of the
 * accept-legals dialog.
 */
public class BYDataSecurityActivity extends BYWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadContent(getString(R.string.dataSecurityUrl));
	}
}
