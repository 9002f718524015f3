/*
 * Shows the withdrawal page: once the parent has set up the web view, it loads a local file named
 * by a string resource.
 */
package com.meltavex.meltavex2.ui;

import android.os.Bundle;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;

public class BYWithDrawalActivity extends BYWebViewActivity{

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
        super.loadContent("file://" + MeltaVex2.fileSystemDirectory.getAbsolutePath() + "/" + this.getString(R.string.withDrawalUrl));
    }
}
