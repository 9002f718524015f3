package com.meltavex.meltavex2.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.ui.game.BYJoinLobbyActivity;
import com.meltavex.meltavex2.ui.game.BrainBattleActivity;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsActivity;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsDiligenceDataSource;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsOverviewDataSource;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsProspectDataSource;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsSuccessDataSource;

/**
 * The navigation menu of a BYAbstractMenuActivity: the drawer of contentview_main, filled with the
 * menu the activity names in getMenu(). The action bar's home button opens and closes it, and an
 * entry starts its screen; the screen already shown is not started again. Register is offered to
 * an anonymous user, synchronize to a registered one.
 */
public class BYNavigationMenu implements NavigationView.OnNavigationItemSelectedListener {

	private final BYAbstractMenuActivity activity;
	private final DrawerLayout drawerLayout;
	private final NavigationView navigationView;
	private final ActionBarDrawerToggle drawerToggle;

	public BYNavigationMenu(BYAbstractMenuActivity activity) {
		this.activity = activity;

		drawerLayout = activity.findViewById(R.id.drawer_layout);
		navigationView = activity.findViewById(R.id.navigation_view);
		navigationView.inflateMenu(activity.getMenu());
		navigationView.setNavigationItemSelectedListener(this);

		// The toggle shows the menu icon in the action bar; its content description is the
		// open_drawer text, by which the intro tour finds it.
		drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.open_drawer,
				R.string.close_drawer);
		drawerLayout.addDrawerListener(drawerToggle);
		drawerToggle.syncState();

		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		updateNavigationMenu();
	}

	public void syncState() {
		drawerToggle.syncState();
	}

	/**
	 * @return true if the item was the home button, which opens or closes the drawer
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		return drawerToggle.onOptionsItemSelected(item);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		drawerToggle.onConfigurationChanged(newConfig);
	}

	public boolean isShown() {
		return drawerLayout.isDrawerOpen(GravityCompat.START);
	}

	public void closeDrawers() {
		drawerLayout.closeDrawers();
	}

	/**
	 * Shows register for an anonymous user and synchronize for a registered one.
	 */
	public void updateNavigationMenu() {
		BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
		boolean anonymous = user != null && user.isAnonymous();

		Menu menu = navigationView.getMenu();
		MenuItem register = menu.findItem(R.id.nav_register);
		if (register != null) {
			register.setVisible(anonymous);
		}
		MenuItem synchronize = menu.findItem(R.id.nav_synchronize);
		if (synchronize != null) {
			synchronize.setVisible(!anonymous);
		}
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		closeDrawers();

		int id = item.getItemId();
		Intent intent = null;
		if (id == R.id.nav_home) {
			if (BuildConfig.PIE_CHART_HOME_SCREEN) {
				intent = new Intent(activity, BYHomePieChartActivity.class);
			} else {
				intent = new Intent(activity, BYHomeActivity.class);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} else if (id == R.id.nav_catalogue) {
			intent = new Intent(activity, BYListActivity.class);
		} else if (id == R.id.nav_learn) {
			intent = new Intent(activity, BYLearnSelectionActivity.class);
		} else if (id == R.id.nav_statistics) {
			intent = createStatisticsIntent();
		} else if (id == R.id.nav_glossary) {
			intent = new Intent(activity, BYGlossaryActivity.class);
		} else if (id == R.id.nav_todos) {
			intent = new Intent(activity, BYTodosActivity.class);
		} else if (id == R.id.nav_game) {
			intent = new Intent(activity, BYJoinLobbyActivity.class);
		} else if (id == R.id.nav_brainbattle) {
			intent = new Intent(activity, BrainBattleActivity.class);
		} else if (id == R.id.nav_shop) {
			intent = new Intent(activity, BYShopActivity.class);
		} else if (id == R.id.nav_settings) {
			intent = new Intent(activity, BYConfigActivity.class);
		} else if (id == R.id.nav_register) {
			// An anonymous user keeps the content when the account becomes a regular one.
			intent = new Intent(activity, BYRegisterActivity.class);
			intent.putExtra("anonymous_to_regular_registration", true);
		} else if (id == R.id.nav_synchronize) {
			BYSynchronizerService.sendCommand(activity, BYSynchronizerService.CMD_SYNC);
		}

		if (intent != null
				&& !intent.getComponent().getClassName().equals(activity.getClass().getName())) {
			activity.startActivity(intent);
		}
		return true;
	}

	/**
	 * The statistics of everything, for the learn method chosen in the settings, as the catalogue
	 * shows them when no category is open.
	 */
	private Intent createStatisticsIntent() {
		int learnMethodId = MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue("current_learnengine");

		Intent intent = new Intent(activity, BYStatisticsActivity.class);
		intent.putExtra(BYStatisticsActivity.OVERVIEW_DATASOURCE,
				BYStatisticsOverviewDataSource.createStatisticsDataSource(activity, learnMethodId));
		intent.putExtra(BYStatisticsActivity.SUCCESS_DATASOURCE,
				BYStatisticsSuccessDataSource.createStatisticsDataSource(activity, learnMethodId));
		intent.putExtra(BYStatisticsActivity.DILIGENCE_DATASOURCE,
				BYStatisticsDiligenceDataSource.createStatisticsDataSource(activity, learnMethodId));
		intent.putExtra(BYStatisticsActivity.PROSPECT_DATASOURCE,
				BYStatisticsProspectDataSource.createStatisticsDataSource(activity, learnMethodId, null, null));
		return intent;
	}
}
