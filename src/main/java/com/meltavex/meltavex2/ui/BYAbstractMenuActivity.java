/*
 * Base activity for screens that share an action bar menu and, when NAV_MENU_IS_ENABLED is set, a
 * navigation drawer. Subclasses supply the layout and menu ids. onCreate either inflates the
 * subclass layout into a stub inside the shared drawer layout or sets it directly. navMenu is
 * created only in the drawer case, so every other use of navMenu is guarded by the same flag. The
 * home button goes to the drawer first; otherwise it aborts exam learning and returns to a home
 * screen. Pause and resume are reported to ActivityStateHandler.
 */
package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.ViewStub;

import androidx.appcompat.app.AppCompatActivity;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnController;
import com.meltavex.meltavex2.logical.learnmethod.BYMessage;
import com.meltavex.meltavex2.ui.util.BYViewUtil;

import java.lang.reflect.Field;

public abstract class BYAbstractMenuActivity extends AppCompatActivity {

	protected BYNavigationMenu navMenu;

	/**
	 * API level 11; compared with the device's SDK_INT to choose how the overflow menu is reached.
	 */
	private static final int DEVICE_HONEYCOMB = 11;

	private static final int DEVICE_VERSION = Build.VERSION.SDK_INT;

	public static final boolean NAV_MENU_IS_ENABLED = MeltaVex2.NAV_MENU_IS_ENABLED;

	/**
	 * @return Id of the menu resource.
	 */
	protected abstract int getMenu();

	/**
	 * @return Id of the layout, that will be inflated as main content layout
	 *         for activity.
	 */
	protected abstract int getLayout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		/*
		 * SharedPreferences for loading HelpPages at first start of
		 * MeltaVex2App.
		 */
		SharedPreferences preference = MeltaVex2.applicationContext
				.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);

		if (BuildConfig.SHOW_HELP) {
			// Defaults to true, so the help screen opens on the first launch only. commit writes
			// the false value synchronously before onCreate continues.
			if (preference.getBoolean("firstLaunch", true)) {
				Intent startupIntent = new Intent(this, BYHelpActivity.class);
				startActivity(startupIntent);
				preference.edit().putBoolean("firstLaunch", false).commit();
			}
		}

		this.getWindow().setFormat(PixelFormat.RGBA_8888);

		if (NAV_MENU_IS_ENABLED) {
			setContentView(R.layout.contentview_main);

			navMenu = new BYNavigationMenu(this);

			// The stub sits inside contentview_main and is replaced by the subclass layout, so the
			// activity's views live inside the drawer layout.
			ViewStub stub = findViewById(R.id.stub);

			// Inflates the activity layout in place of the stub.
			stub.setLayoutResource(this.getLayout());
			stub.inflate();
		} else {

			setContentView(this.getLayout());
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);

		if (NAV_MENU_IS_ENABLED) {
			navMenu.syncState();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			// If the drawer toggle consumed the tap, only the drawer is updated; otherwise the tap
			// navigates home.
			if (NAV_MENU_IS_ENABLED && navMenu.onOptionsItemSelected(item)) {
				navMenu.updateNavigationMenu();
				return true;
			} else {

				// A running exam is aborted by message before the home screen is shown.
				if (BYLearnController.getInstance() != null
						&& BYLearnController.getInstance().isExamMode()) {
					BYLearnController.getInstance().sendMessage(new BYMessage(
							BYLearnController.RECEIVER_ENGINE,
							BYLearnController.MSG_ABORT_LEARNING));
				}

				Intent startIntent;
				if (BuildConfig.PIE_CHART_HOME_SCREEN) {
					startIntent = new Intent(this, BYHomePieChartActivity.class);
				} else {
					startIntent = new Intent(this, BYHomeActivity.class);
				}
				// With SINGLE_TOP, a home activity already on top is reused instead of stacked
				// again.
				startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(startIntent);
			}
		}
		// Reached after home navigation as well, so the superclass still sees every item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {

		// When the drawer is open, back closes it instead of leaving the activity.
		if (!NAV_MENU_IS_ENABLED || !navMenu.isShown()) {

			super.onBackPressed();
		} else {

			navMenu.closeDrawers();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Tint the icons of the menu items in the action bar.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item != null) {
				item.setIcon(BYViewUtil.tintItemIcon(this, item.getIcon(),
						R.color.ActionBarItemColor));
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (NAV_MENU_IS_ENABLED) {

            navMenu.updateNavigationMenu();
        }

        return super.onPrepareOptionsMenu(menu);
    }


	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		if (NAV_MENU_IS_ENABLED)
			navMenu.onConfigurationChanged(newConfig);
	}

	/**
	 * Method to force devices from DEVICE_HONEYCOMB on to show the overflow
	 * button in the action bar, even if they report a permanent menu key.
	 */
	protected void forceShowTopMenuIcon() {
		// Clearing the framework's private permanent-menu-key field through reflection makes the
		// action bar show its overflow button. Any exception is ignored, which leaves the device's
		// setting unchanged.
		if (DEVICE_VERSION >= DEVICE_HONEYCOMB) {
			try {
				ViewConfiguration config = ViewConfiguration.get(this);
				Field menuKeyField = ViewConfiguration.class
						.getDeclaredField("sHasPermanentMenuKey");
				if (menuKeyField != null) {
					menuKeyField.setAccessible(true);
					menuKeyField.setBoolean(config, false);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Method to handle devices below DEVICE_HONEYCOMB: the menu key opens
	 * the options menu.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Older devices have no action bar overflow, so releasing the menu key opens the options
		// menu directly.
		if (DEVICE_VERSION < DEVICE_HONEYCOMB) {
			if (event.getAction() == KeyEvent.ACTION_UP
					&& keyCode == KeyEvent.KEYCODE_MENU) {
				openOptionsMenu();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Every subclass reports pause and resume to ActivityStateHandler through these overrides.
		ActivityStateHandler.onPause(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
		ActivityStateHandler.onResume(this);
	}
}
