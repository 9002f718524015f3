/*
 * Builds an exam method from the "random_order_sequence" setting: 0 gives ORDERED, while 1 and
 * every other value give RANDOM.
 */
package com.meltavex.meltavex2.logical.learnmethod;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.persistence.dao.BYSettingsDAO;

public class BYLearnMethodFactoryExam extends BYLearnMethodFactory {

    /**
     * Hides the inherited method field, so a caller reading it through a BYLearnMethodFactory
     * reference sees the base field.
     */
    public Method method = Method.EXAM;

    @Override
    public BYLearnMethod createLearnMethod() {
        BYSettingsDAO settingsDAO = MeltaVex2.dataManager().getSettingsDAO();
        switch (settingsDAO.loadIntegerValue("random_order_sequence")){
            case 0:
                return new BYLearnMethodExam(BYLearnMethodExam.SequenceType.ORDERED);
            case 1:
                return new BYLearnMethodExam(BYLearnMethodExam.SequenceType.RANDOM);
        }
        return new BYLearnMethodExam(BYLearnMethodExam.SequenceType.RANDOM);
    }
}
