/*
 * The success tab: right and wrong answers side by side for each period of the interval chosen
 * in the spinner (seven days, four weeks, four months or a year), scaled to the highest count.
 * The counts come from the SUCCESS_DATASOURCE of the statistics intent, loaded each time the view
 * is built; the period labels from BYStatisticsActivity.
 */
package com.meltavex.meltavex2.ui.statistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.meltavex.meltavex2.R;

public class BYStatisticsSuccessFragment extends Fragment {

	private BYStatisticsSuccessDataSource dataSource;
	private ViewGroup beams;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_statistics_success, container, false);

		dataSource = (BYStatisticsSuccessDataSource) getActivity().getIntent()
				.getSerializableExtra(BYStatisticsActivity.SUCCESS_DATASOURCE);
		dataSource.calculateData();

		beams = view.findViewById(R.id.statistics_success_beams);
		Spinner spinner = view.findViewById(R.id.statistics_interval_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.statistics_intervals));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selected, int position, long id) {
				showInterval(inflater, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		showInterval(inflater, 0);
		return view;
	}

	/**
	 * @param interval 0 seven days, 1 four weeks, 2 four months, 3 a year
	 */
	private void showInterval(LayoutInflater inflater, int interval) {
		int[][] answers;
		String[] labels;
		switch (interval) {
			case 1:
				answers = dataSource.getFourWeeks();
				labels = BYStatisticsActivity.getWeeks();
				break;
			case 2:
				answers = dataSource.getFourMonths();
				labels = BYStatisticsActivity.getMonths();
				break;
			case 3:
				answers = dataSource.getAnnualSurvey();
				labels = BYStatisticsActivity.getYear();
				break;
			default:
				answers = dataSource.getSevenDays();
				labels = BYStatisticsActivity.getSevenDays();
		}

		int max = 0;
		for (int[] counts : answers) {
			for (int count : counts) {
				max = Math.max(max, count);
			}
		}
		beams.removeAllViews();
		for (int i = 0; i < labels.length; i++) {
			View column = inflater.inflate(R.layout.statistics_beam_column, beams, false);
			((BYStatisticsBeamView) column.findViewById(R.id.statistics_beam_first)).setValues(answers[0][i], max,
					ContextCompat.getDrawable(getActivity(), R.drawable.statistics_beam_right),
					BYStatisticsActivity.MARGIN.RIGHT);
			((BYStatisticsBeamView) column.findViewById(R.id.statistics_beam_second)).setValues(answers[1][i], max,
					ContextCompat.getDrawable(getActivity(), R.drawable.statistics_beam_wrong),
					BYStatisticsActivity.MARGIN.LEFT);
			((TextView) column.findViewById(R.id.statistics_beam_label)).setText(labels[i]);
			beams.addView(column);
		}
	}
}
