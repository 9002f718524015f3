package com.meltavex.meltavex2.authorization;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.meltavex.meltavex2.MeltaVex2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The checks due once a day, run from the first screen resumed on a new day: filecards whose
 * expiration date has passed are switched off and the statistics are counted again without them.
 */
public class DailyRequirementsService {

    private static final String LAST_RUN_DAY = "dailyRequirementsDay";

    public static void doDailyRequirements(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (today.equals(preferences.getString(LAST_RUN_DAY, null))) {
            return;
        }
        MeltaVex2.dataManager().getFilecardDAO().disableExpiredFilecards();
        MeltaVex2.dataManager().getStatisticsOverviewDAO().updateStatisticsOverviewTable();
        preferences.edit().putString(LAST_RUN_DAY, today).apply();
    }
}
