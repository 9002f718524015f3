/*
 * The overview tab: how many cards of the learn method sit in each of the six boxes, as bars
 * scaled to the fullest box, with the number of cards and of cards not learned yet above them.
 * The counts come from the OVERVIEW_DATASOURCE of the statistics intent and are loaded each time
 * the view is built.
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

public class BYStatisticsOverviewFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_statistics_overview, container, false);

		BYStatisticsOverviewDataSource dataSource = (BYStatisticsOverviewDataSource) getActivity().getIntent()
				.getSerializableExtra(BYStatisticsActivity.OVERVIEW_DATASOURCE);
		dataSource.calculateData();

		String scope = dataSource.getScopeName();
		((TextView) view.findViewById(R.id.statistics_overview_scope)).setText(
				scope != null ? scope : getString(R.string.statistics_all_categories));
		int cards = dataSource.getCardCount();
		((TextView) view.findViewById(R.id.statistics_overview_cards)).setText(
				getResources().getQuantityString(R.plurals.statistics_overview_cards, cards, cards,
						dataSource.getUnseenCards()));

		int[] boxes = dataSource.getCardsInBoxes();
		int max = 0;
		for (int box : boxes) {
			max = Math.max(max, box);
		}
		ViewGroup beams = view.findViewById(R.id.statistics_overview_beams);
		for (int i = 0; i < boxes.length; i++) {
			View column = inflater.inflate(R.layout.statistics_beam_column, beams, false);
			((BYStatisticsBeamView) column.findViewById(R.id.statistics_beam_first)).setValues(boxes[i], max,
					ContextCompat.getDrawable(getActivity(), R.drawable.statistics_beam_box),
					BYStatisticsActivity.MARGIN.NO_MARGIN);
			column.findViewById(R.id.statistics_beam_second).setVisibility(View.GONE);
			((TextView) column.findViewById(R.id.statistics_beam_label)).setText(
					getString(R.string.statistics_box_label, i + 1));
			beams.addView(column);
		}
		return view;
	}
}
