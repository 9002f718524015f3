/*
 * Right and wrong answers of one learn method, summed from its learn histories into the last
 * seven days, the last four weeks (Monday to Sunday), the last four and the last twelve calendar
 * months. Each array is ordered oldest first, the current period last, like the label arrays of
 * BYStatisticsActivity. calculateData loads the histories and fills the arrays.
 */
package com.meltavex.meltavex2.ui.statistics;

import android.content.Context;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYLearnHistory;
import com.meltavex.meltavex2.util.BYUtility;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class BYStatisticsSuccessDataSource implements Serializable {

	private static final long serialVersionUID = -2087716120945370812L;

	private int learnMethodId;

	private int[][] sevenDays = new int[2][7];
	private int[][] fourWeeks = new int[2][4];
	private int[][] fourMonths = new int[2][4];
	private int[][] annualSurvey = new int[2][12];

	private BYStatisticsSuccessDataSource(int learnMethodId) {
		this.learnMethodId = learnMethodId;
	}

	public static BYStatisticsSuccessDataSource createStatisticsDataSource(Context context, int learnMethodId) {
		return new BYStatisticsSuccessDataSource(learnMethodId);
	}

	/**
	 * Histories are dated at UTC midnight, so the periods are counted in UTC days.
	 */
	public void calculateData() {
		sevenDays = new int[2][7];
		fourWeeks = new int[2][4];
		fourMonths = new int[2][4];
		annualSurvey = new int[2][12];

		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		today.setTime(BYUtility.getCurrentUTCMidnightDate());
		long todayMillis = today.getTimeInMillis();
		// Days since Monday: Monday 0 ... Sunday 6.
		int daysIntoWeek = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		int thisMonth = today.get(Calendar.YEAR) * 12 + today.get(Calendar.MONTH);

		List<BYLearnHistory> histories = MeltaVex2.dataManager().getLearnHistoryDAO().loadLearnHistoriesList(learnMethodId);
		Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		for (BYLearnHistory history : histories) {
			if (history == null || history.getDate() > todayMillis) {
				continue;
			}
			long daysAgo = (todayMillis - history.getDate()) / BYUtility.ONE_DAY_IN_MILLIS;
			date.setTimeInMillis(history.getDate());
			int monthsAgo = thisMonth - (date.get(Calendar.YEAR) * 12 + date.get(Calendar.MONTH));
			int weeksAgo = daysAgo <= daysIntoWeek ? 0 : (int) ((daysAgo - daysIntoWeek - 1) / 7) + 1;

			add(sevenDays, daysAgo, history);
			add(fourWeeks, weeksAgo, history);
			add(fourMonths, monthsAgo, history);
			add(annualSurvey, monthsAgo, history);
		}
	}

	private static void add(int[][] target, long periodsAgo, BYLearnHistory history) {
		int length = target[0].length;
		if (periodsAgo < length) {
			int index = length - 1 - (int) periodsAgo;
			target[0][index] += history.getRightAnsweredCount();
			target[1][index] += history.getWrongAnsweredCount();
		}
	}

	/**
	 * Index 0 holds the right answers, index 1 the wrong ones.
	 */
	public int[][] getSevenDays() {
		return sevenDays;
	}

	public int[][] getFourWeeks() {
		return fourWeeks;
	}

	public int[][] getFourMonths() {
		return fourMonths;
	}

	public int[][] getAnnualSurvey() {
		return annualSurvey;
	}
}
