/*
 * Reads the per-session card limit and one interval in days for each of the six boxes from the
 * settings, and passes both to BYLearnMethodLongTermMemory.
 */
package com.meltavex.meltavex2.logical.learnmethod;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.persistence.dao.BYSettingsDAO;

public class BYLearnMethodFactoryLongTermMemory extends BYLearnMethodFactory {

    public Method method = Method.LONG_TERM_MEMORY;

    @Override
    public BYLearnMethod createLearnMethod() {
        BYSettingsDAO dao = MeltaVex2.dataManager().getSettingsDAO();
        final int numberOfFlashcards = dao.loadIntegerValue("filecards_per_day_longterm");
        // Element i holds the days for box i+1, which matches how the method indexes mDaysForBoxes
        // by box number minus one.
        final int[] days = new int[]{
                dao.loadIntegerValue("box_1_days"),
                dao.loadIntegerValue("box_2_days"),
                dao.loadIntegerValue("box_3_days"),
                dao.loadIntegerValue("box_4_days"),
                dao.loadIntegerValue("box_5_days"),
                dao.loadIntegerValue("box_6_days")
        };

        return new BYLearnMethodLongTermMemory(days, numberOfFlashcards);
    }
}
