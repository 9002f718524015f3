package com.meltavex.meltavex2.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.meltavex.meltavex2.MeltaVex2;

/**
 * Base activity of the screens without the navigation menu. It sets the subclass layout as
 * content, unless getLayout returns -1 and the subclass sets its own. The action bar shows the up
 * button, which acts like Back. While resumed, the screen is joined to the ActivityStateHandler,
 * which shows the sync and login progress and the server's messages on it.
 */
public abstract class BYAbstractActivity extends AppCompatActivity {

	protected static final boolean OVERRIDE_HOME_AS_UP = MeltaVex2.OVERRIDE_HOME_AS_UP;

	/**
	 * @return Id of the layout, that will be set as content view, or -1 if
	 *         the activity sets its content view itself.
	 */
	protected abstract int getLayout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (getLayout() != -1) {
			setContentView(getLayout());
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {

		super.onPause();
		ActivityStateHandler.onPause(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
		ActivityStateHandler.onResume(this);
	}
}
