package com.meltavex.meltavex2.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnMethod;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnMethodVariant;
import com.meltavex.meltavex2.persistence.dao.BYSettingsDAO;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;
import com.meltavex.meltavex2.util.BYUtility;

import java.io.Serializable;
import java.util.Random;

/**
 * Due dates of the long term memory method: a card in box n is due box_n_days days after the day
 * (UTC) it was last learned.
 */
public class BYLongTermMemory implements Serializable {

    private static final BYLearnMethodVariant[] LONG_TERM_VARIANTS = {
            BYLearnMethodVariant.ORIGIN,
            BYLearnMethodVariant.LONG_TERM_MEMORY_VARIANT_DRAW_SOONER
    };

    private int[] daysForBoxes;

    // Midnight (UTC) of the day the card was last learned plus the interval of its box, in ms. A
    // card never learned (0) is due at once.
    public long calculateNextDay(BYFilecardRepresentation filecard) {
        int[] days = getDaysForBoxes();
        int box = Math.max(1, Math.min(days.length, filecard.getBox()));
        long lastLearned = filecard.getLastLearned();
        long dayOfLastLearned = lastLearned - (lastLearned % BYUtility.ONE_DAY_IN_MILLIS);
        return dayOfLastLearned + days[box - 1] * BYUtility.ONE_DAY_IN_MILLIS;
    }

    private int[] getDaysForBoxes() {
        if (daysForBoxes == null) {
            // The box_n_days options always exist (BYAbstractDatabaseAdapter.SQL_DEFAULT_OPTIONS).
            int[] days = new int[BYLearnMethod.NUMBER_OF_BOXES];
            BYSettingsDAO dao = MeltaVex2.dataManager().getSettingsDAO();
            for (int i = 0; i < days.length; i++) {
                days[i] = dao.loadIntegerValue("box_" + (i + 1) + "_days");
            }
            daysForBoxes = days;
        }
        return daysForBoxes;
    }

    // Assigns this installation a long term memory variant, each equally likely, and stores its id
    // under BYSharedPreferences.longTermMemoryMethodVariant. Runs while the database is created,
    // so it must not touch the database.
    public static void setLongTermVariant() {
        BYLearnMethodVariant chosen = LONG_TERM_VARIANTS[new Random().nextInt(LONG_TERM_VARIANTS.length)];
        SharedPreferences prefs = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        prefs.edit().putInt(BYSharedPreferences.longTermMemoryMethodVariant, chosen.getId()).commit();
    }
}
