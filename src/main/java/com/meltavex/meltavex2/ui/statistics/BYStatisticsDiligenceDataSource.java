/*
 * Sums the learning durations in one learn method's history into four arrays: the last seven days,
 * four weeks, four months and twelve months. Each array is ordered oldest first, with the current
 * period at the highest index. Instances come from createStatisticsDataSource, and calculateData
 * must be called to load the histories through the DAO and fill the arrays; until then the getters
 * return arrays of zeros. The getters hand out the internal arrays themselves.
 */
package com.meltavex.meltavex2.ui.statistics;

import android.content.Context;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYLearnHistory;
import com.meltavex.meltavex2.persistence.dao.BYLearnHistoryDAO;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Class containing the functions needed to fill the diligence data source. It calculates the durations the user spent
 * learning during different time intervals (seven days, four weeks, four months and annual survey).
 */
public class BYStatisticsDiligenceDataSource implements Serializable {

	private static final long serialVersionUID = -3061138996945403669L;
	private long[] oneWeekDuration;
	private long[] fourWeeksDuration;
	private long[] fourMonthsDuration;
	private long[] annualSurveyDuration;

	private BYLearnHistoryDAO learnHistoryDao;
	private int learnMethodId;

	private List<BYLearnHistory> learnHistoryList;

	private BYStatisticsDiligenceDataSource() {
		oneWeekDuration = new long[7];
		fourWeeksDuration = new long[4];
		fourMonthsDuration = new long[4];
		annualSurveyDuration = new long[12];
	}

	public int getLearnMethodId() {
		return learnMethodId;
	}

	public void setLearnMethodId(int learnMethodId) {
		this.learnMethodId = learnMethodId;
	}

	/**
	 * Reloads the histories on every call and recomputes all four arrays, overwriting earlier
	 * results.
	 */
	public void calculateData() {
		learnHistoryDao = MeltaVex2.dataManager().getLearnHistoryDAO();
		learnHistoryList = learnHistoryDao
				.loadLearnHistoriesList(learnMethodId);
		calculateSevenDays();
		calculateFourWeeks();
		calculateFourMonths();
		calculateAnnualSurvey();
	}

	private void calculateSevenDays() {

		// A history counts toward a day only when its date equals that day's midnight UTC exactly,
		// so stored dates must be UTC midnights.
		Calendar cal = calendarUTC();

		// Index 6 is today and index 0 is six days earlier.
		for (int i = 6; i >= 0; i--) {
			long actualDateUTC = cal.getTimeInMillis();

			oneWeekDuration[i] = 0;

			for (BYLearnHistory learnHistory : learnHistoryList) {
				if (learnHistory != null) {
					if (learnHistory.getDate() == actualDateUTC) {
						oneWeekDuration[i] = oneWeekDuration[i]
								+ learnHistory.getDuration();
					}
				}
			}
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
	}

	private Calendar calendarUTC() {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/**
	 * One Calendar walks backward across all intervals, so each interval starts on the day before
	 * the previous one ended. The day count is read from dayField on the interval's newest day. For
	 * weeks, DAY_OF_WEEK minus 1 maps Monday to 1 and Sunday to 0, which becomes 7, so a Wednesday
	 * covers Wednesday back to Monday and every earlier interval is a full week. For months, the
	 * 15th covers 15 days back to the 1st, and the next interval then starts on the last day of
	 * the previous month and covers it whole.
	 */
	private void calculateDays(int maxInterval, int dayField, long[] target,
			int addDaysToRest) {
		Calendar cal = calendarUTC();
		for (int i = maxInterval; i >= 0; i--) {
			target[i] = 0;
			int days = cal.get(dayField);
			days += addDaysToRest;
			if (days == 0)
				days = 7;

			// Each day scans the whole history list, so the work grows with the number of days
			// times the number of entries.
			for (int day = 0; day < days; day++) {
				for (BYLearnHistory learnHistory : learnHistoryList) {
					if (learnHistory.getDate() == cal.getTimeInMillis()) {
						target[i] = target[i] + learnHistory.getDuration();
					}
				}
				cal.add(Calendar.DAY_OF_MONTH, -1);
			}
		}
	}

	/**
	 * Sets only the learn method id. No data is loaded until calculateData is called.
	 */
	public static BYStatisticsDiligenceDataSource createStatisticsDataSource(
			Context context, int learnMethodId) {
		BYStatisticsDiligenceDataSource statisticsDataSource = new BYStatisticsDiligenceDataSource();
		statisticsDataSource.setLearnMethodId(learnMethodId);
		return statisticsDataSource;
	}

	private void calculateFourWeeks() {
		calculateDays(3, Calendar.DAY_OF_WEEK, fourWeeksDuration, -1);
	}

	private void calculateFourMonths() {
		calculateDays(3, Calendar.DAY_OF_MONTH, fourMonthsDuration, 0);
	}

	private void calculateAnnualSurvey() {
		calculateDays(11, Calendar.DAY_OF_MONTH, annualSurveyDuration, 0);
	}

	public long[] getSevenDaysDuration() {
		return oneWeekDuration;
	}

	public long[] getFourWeeksDuration() {
		return fourWeeksDuration;
	}

	public long[] getFourMonthsDuration() {
		return fourMonthsDuration;
	}

	public long[] getAnnualSurveyDuration() {
		return annualSurveyDuration;
	}
}
