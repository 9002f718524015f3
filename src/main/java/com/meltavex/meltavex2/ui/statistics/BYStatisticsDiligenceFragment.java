/*
 * The diligence tab: the learning time of each period of the interval chosen in the spinner
 * (seven days, four weeks, four months or a year) as a line of points, scaled to the longest
 * period, and the time of the whole interval. The durations come from the DILIGENCE_DATASOURCE of
 * the statistics intent, loaded each time the view is built; the period labels from
 * BYStatisticsActivity.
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

import androidx.fragment.app.Fragment;

import com.meltavex.meltavex2.R;

public class BYStatisticsDiligenceFragment extends Fragment {

	private BYStatisticsDiligenceDataSource dataSource;
	private ViewGroup points;
	private TextView totalTextView;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_statistics_diligence, container, false);

		dataSource = (BYStatisticsDiligenceDataSource) getActivity().getIntent()
				.getSerializableExtra(BYStatisticsActivity.DILIGENCE_DATASOURCE);
		dataSource.calculateData();

		points = view.findViewById(R.id.statistics_diligence_points);
		totalTextView = view.findViewById(R.id.statistics_diligence_total);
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
		long[] durations;
		String[] labels;
		switch (interval) {
			case 1:
				durations = dataSource.getFourWeeksDuration();
				labels = BYStatisticsActivity.getWeeks();
				break;
			case 2:
				durations = dataSource.getFourMonthsDuration();
				labels = BYStatisticsActivity.getMonths();
				break;
			case 3:
				durations = dataSource.getAnnualSurveyDuration();
				labels = BYStatisticsActivity.getYear();
				break;
			default:
				durations = dataSource.getSevenDaysDuration();
				labels = BYStatisticsActivity.getSevenDays();
		}

		long max = 0;
		long total = 0;
		for (long duration : durations) {
			max = Math.max(max, duration);
			total += duration;
		}
		totalTextView.setText(getString(R.string.statistics_diligence_total, total / 3600, (total / 60) % 60));

		// -1 tells a point that it has no neighbour on that side.
		points.removeAllViews();
		for (int i = 0; i < durations.length; i++) {
			View column = inflater.inflate(R.layout.statistics_diligence_column, points, false);
			((BYStatisticsBeamViewDiligence) column.findViewById(R.id.statistics_diligence_point)).setValues(
					i > 0 ? durations[i - 1] : -1,
					durations[i],
					i < durations.length - 1 ? durations[i + 1] : -1,
					max);
			((TextView) column.findViewById(R.id.statistics_beam_label)).setText(labels[i]);
			points.addView(column);
		}
	}
}
