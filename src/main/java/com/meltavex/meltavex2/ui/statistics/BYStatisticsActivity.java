/*
 * Hosts the statistics screen as action-bar tabs, one fragment per tab, each attached through a
 * BYStatisticsTabListener. Before the tabs are built, onCreate fills static label arrays that
 * other classes read through the static getters: localized month names, the last and next seven
 * days, four week labels, and the last four and twelve months. These arrays stay null until an
 * instance has been created, and they reflect the date of the most recent creation. The selected
 * tab index is saved with the instance state and selected again when the activity is recreated.
 */
package com.meltavex.meltavex2.ui.statistics;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;

import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.BYAbstractActivity;
import com.meltavex.meltavex2.ui.BYHomeActivity;
import com.meltavex.meltavex2.ui.BYHomePieChartActivity;
import com.meltavex.meltavex2.ui.util.BYViewUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The statistic activity shows four different views (overview, success, prospect and diligence)
 * that display the current learning performance of the user.
 */
public class BYStatisticsActivity extends BYAbstractActivity {
	public static final String OVERVIEW_DATASOURCE = "OVERVIEW_DATASOURCE";
	public static final String SUCCESS_DATASOURCE = "SUCCESS_DATASOURCE";
	public static final String PROSPECT_DATASOURCE = "PROSPECT_DATASOURCE";
	public static final String DILIGENCE_DATASOURCE = "DILIGENCE_DATASOURCE";
	/**
	 * Shared by all instances and rewritten by every onCreate. Every array is ordered oldest first
	 * except daysNext, which starts with today.
	 */
	private static String[] days;
	private static String[] daysNext;
	private static String[] weeks;
	private static String[] months;
	private static String[] year;
	private static String[] monthNames;
	private ActionBar actionBar;


	@Override
	protected int getLayout() {
		return -1;
	}

	/**
	 * Shows tabs for: Statistics Overview, Learning Success, Prospect, and
	 * Learning Diligence.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The superclass receives null rather than savedInstanceState, and the tab selection is
		// restored separately below from the "index" key.
		super.onCreate(null);

		actionBar = this.getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Runs before any tab is added, because adding the first tab with selection true selects
		// it at once.
		initializesTimeinterval();

		ActionBar.Tab statistics = actionBar.newTab().setText(getString(R.string.statistics_overview)).setIcon(R.drawable.ic_action_statistics);
		ActionBar.Tab successStatistics = actionBar.newTab().setText(getString(R.string.statistics_success)).setIcon(R.drawable.ic_action_success);
		ActionBar.Tab prospectStatistics = actionBar.newTab().setText(getString(R.string.statistics_prospect)).setIcon(R.drawable.ic_action_prospect);
		ActionBar.Tab durationStatistics = actionBar.newTab().setText(getString(R.string.statistics_diligence)).setIcon(R.drawable.ic_action_diligence);

		BYStatisticsOverviewFragment statisticsFragment = new BYStatisticsOverviewFragment();
		BYStatisticsSuccessFragment successFragment = new BYStatisticsSuccessFragment();
		BYStatisticsProspectFragment prospectFragment = new BYStatisticsProspectFragment();
		BYStatisticsDiligenceFragment durationFragment = new BYStatisticsDiligenceFragment();

		statistics.setTabListener(new BYStatisticsTabListener(BYStatisticsActivity.this, statisticsFragment));
		successStatistics.setTabListener(new BYStatisticsTabListener(BYStatisticsActivity.this, successFragment));
		prospectStatistics.setTabListener(new BYStatisticsTabListener(BYStatisticsActivity.this, prospectFragment));
		durationStatistics.setTabListener(new BYStatisticsTabListener(BYStatisticsActivity.this, durationFragment));

		// All four icons start with the unselected tint, including the one that is about to be
		// selected.
		BYViewUtil.tintItemIcon(this, statistics.getIcon(), R.color.StatisticsActivityIconColorUnselected);
		BYViewUtil.tintItemIcon(this, successStatistics.getIcon(), R.color.StatisticsActivityIconColorUnselected);
		BYViewUtil.tintItemIcon(this, prospectStatistics.getIcon(), R.color.StatisticsActivityIconColorUnselected);
		BYViewUtil.tintItemIcon(this, durationStatistics.getIcon(), R.color.StatisticsActivityIconColorUnselected);

		// The tab order is overview, success and diligence, with prospect last and added only when
		// SHOWLONGTERM is set. The saved index refers to this order, so reordering the tabs
		// changes which tab a restored index selects. The prospect tab is still built and tinted
		// when it is not added.
		actionBar.addTab(statistics, true);
		actionBar.addTab(successStatistics);
		actionBar.addTab(durationStatistics);
		if (BuildConfig.SHOWLONGTERM)
			actionBar.addTab(prospectStatistics);

		// Selects the tab saved by onSaveInstanceState. Without saved state, the overview tab,
		// which was added with selection true, stays selected.
		if (savedInstanceState != null) {
			int index = savedInstanceState.getInt("index");
			actionBar.setSelectedNavigationItem(index);
		}

		// action_bar_container may not be found, so the background color is applied only when the
		// view exists.
		FrameLayout fr = findViewById(R.id.action_bar_container);
		if (fr != null) {
			fr.setBackgroundColor(getResources().getColor(R.color.ActionBarBackgroundColor));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While OVERRIDE_HOME_AS_UP is set, every menu item, not only Home, acts as Back and is
		// consumed here.
		if (OVERRIDE_HOME_AS_UP) {
			onBackPressed();
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			// Respond to the action bar's Up/Home button
			Intent intent;
			// Home opens the pie-chart home screen or the plain home screen depending on the build
			// flag, and the item then still goes on to the superclass handler.
			if (BuildConfig.PIE_CHART_HOME_SCREEN) {
				intent = new Intent(this, BYHomePieChartActivity.class);
			} else {
				intent = new Intent(this, BYHomeActivity.class);
			}
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		// Covers a save before onCreate has set the action bar. Nothing is stored then, and getInt
		// in onCreate falls back to its default of 0, the first tab.
		if (actionBar == null)
			return;
		savedState.putInt("index", actionBar.getSelectedNavigationIndex());
	}

	private void initializesTimeinterval() {
		// monthNames must be filled first because getLastMonths indexes into it. The week labels
		// run from oldest to newest and end with the current week.
		monthNames = new String[] { getResources().getString(R.string.january), getResources().getString(R.string.february), getResources().getString(R.string.march),
				getResources().getString(R.string.april), getResources().getString(R.string.may), getResources().getString(R.string.june), getResources().getString(R.string.july),
				getResources().getString(R.string.august), getResources().getString(R.string.september), getResources().getString(R.string.october),
				getResources().getString(R.string.november), getResources().getString(R.string.december) };
		days = sevenDaysLast();
		daysNext = sevenDaysNext();
		weeks = new String[] { getResources().getString(R.string.first_week), getResources().getString(R.string.week_before_last), getResources().getString(R.string.last_week),
				getResources().getString(R.string.this_week) };

		months = getLastMonths(4);
		year = getLastMonths(12);
	}

	/**
	 * Creates an array of the last 7 days in format: "E, dd"
	 */
	private String[] sevenDaysLast() {
		String[] days = new String[7];
		DateFormat format = new SimpleDateFormat("E, dd", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		// Fills the array from the end, so index 6 is today and index 0 is six days earlier. On a
		// Wednesday, for example, index 0 is the previous Thursday.
		for (int i = 6; i >= 0; i--) {
			days[i] = format.format(cal.getTime());
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		return days;
	}

	private String[] sevenDaysNext() {
		String[] days = new String[7];
		DateFormat format = new SimpleDateFormat("E, dd", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		// Index 0 is today and index 6 is six days ahead.
		for (int i = 0; i < 7; i++) {
			days[i] = format.format(cal.getTime());
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	/**
	 * Creates an array of the names of the last <count> months, oldest first.
	 * 
	 * @param count
	 *            of lastMonthList
	 */
	private String[] getLastMonths(int count) {
		Calendar cal = Calendar.getInstance();
		int currentMonth = cal.get(Calendar.MONTH);
		String[] lastMonthList = new String[count];
		// Walks i from count-1 down to 0, putting month currentMonth-i into slot count-1-i and
		// wrapping negative positions by adding 12. With February (MONTH 1) and count 4, i=3 gives
		// -2+12=10 (November) in slot 0, followed by December, January and February in slot 3.
		// count must stay within 1..12, because only one wrap of 12 is applied.
		for (int i = count - 1; i >= 0; i--) {
			int position = currentMonth - i;
			if (position < 0) {
				position = position + 12;
			}
			lastMonthList[(i * (-1)) + count - 1] = monthNames[position];
		}
		return lastMonthList;
	}

	// GETTER
	/**
	 * 
	 * @return Array String of last 4 months.
	 */
	public static String[] getMonths() {
		return months;
	}

	public static String[] getYear() {
		return year;
	}

	public static String[] getMonthNames() {
		return monthNames;
	}

	/**
	 * 
	 * @return Array String of last 7 days.
	 */
	public static String[] getSevenDays() {
		return days;
	}

	/**
	 * 
	 * @return Array String of following 7 days.
	 */
	public static String[] getSevenDaysNext() {
		return daysNext;
	}

	/**
	 * 
	 * @return Array String of last 4 weeks.
	 */
	public static String[] getWeeks() {
		return weeks;
	}

	/**
	 * Chooses which side of a BYStatisticsBeamView bar keeps a gap when calculateBounds places it.
	 */
	public static enum MARGIN {
		RIGHT, LEFT, NO_MARGIN
	};
}
