/*
 * Shows the business terms by building a file URL from the app's file system directory and a
 * string resource, then loading it in the web view base activity.
 */
package com.meltavex.meltavex2.ui;

import android.os.Bundle;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;

public class BYBusinessTermsActivity extends BYWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		String url = "file://" + MeltaVex2.fileSystemDirectory.getAbsolutePath() + "/"
				+ getString(R.string.businessTermsUrl);
		super.loadContent(url);
	}
}
