/*
 * Opens the help page by passing the URL from the helpUrl string resource to the inherited
 * loadContent.
 */
package com.meltavex.meltavex2.ui;

import android.os.Bundle;

import com.meltavex.meltavex2.R;

public class BYHelpActivity extends BYWebViewActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.loadContent(getString(R.string.helpUrl));
	}
}
