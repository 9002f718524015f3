/*
 * Shows the fragment of one statistics tab while the tab is selected: the first selection adds it
 * to the activity's content, later ones attach it again, and leaving the tab detaches it, so
 * every return to a tab builds its view, and so its numbers, anew. The tab icon takes the
 * selected tint while its tab is shown.
 */
package com.meltavex.meltavex2.ui.statistics;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.util.BYViewUtil;

public class BYStatisticsTabListener implements ActionBar.TabListener {

	private final Activity activity;
	private final Fragment fragment;

	public BYStatisticsTabListener(Activity activity, Fragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (fragment.isAdded()) {
			ft.attach(fragment);
		} else {
			ft.add(android.R.id.content, fragment);
		}
		BYViewUtil.tintItemIcon(activity, tab.getIcon(), R.color.StatisticsActivityIconColorSelected);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		ft.detach(fragment);
		BYViewUtil.tintItemIcon(activity, tab.getIcon(), R.color.StatisticsActivityIconColorUnselected);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
