/*
 * The prospect tab of the long term memory method: for each of the next seven days how many cards
 * of the learn selection fall due, and how many sit in each box, as bars of the share of all its
 * cards. The counts come from the PROSPECT_DATASOURCE of the statistics intent, loaded each time
 * the view is built; the day labels from BYStatisticsActivity.
 */
package com.meltavex.meltavex2.ui.statistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.meltavex.meltavex2.R;

public class BYStatisticsProspectFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_statistics_prospect, container, false);

		BYStatisticsProspectDataSource dataSource = (BYStatisticsProspectDataSource) getActivity().getIntent()
				.getSerializableExtra(BYStatisticsActivity.PROSPECT_DATASOURCE);
		dataSource.calculateData();
		int cards = dataSource.getCardCount();

		ViewGroup days = view.findViewById(R.id.statistics_prospect_days);
		String[] dayLabels = BYStatisticsActivity.getSevenDaysNext();
		int[] due = dataSource.getCardsDueNextDays();
		for (int i = 0; i < due.length; i++) {
			days.addView(createRow(inflater, days, dayLabels[i], due[i], cards));
		}

		ViewGroup boxes = view.findViewById(R.id.statistics_prospect_boxes);
		int[] inBoxes = dataSource.getCardsInBoxes();
		for (int i = 0; i < inBoxes.length; i++) {
			boxes.addView(createRow(inflater, boxes, getString(R.string.statistics_box_label, i + 1), inBoxes[i], cards));
		}
		return view;
	}

	private View createRow(LayoutInflater inflater, ViewGroup parent, String label, int count, int cards) {
		View row = inflater.inflate(R.layout.statistics_prospect_row, parent, false);
		((TextView) row.findViewById(R.id.statistics_beam_label)).setText(label);
		((BYStatisticsBeamViewProspect) row.findViewById(R.id.statistics_prospect_beam)).setValues(count, cards,
				ContextCompat.getDrawable(getActivity(), R.drawable.statistics_beam_prospect));
		return row;
	}
}
