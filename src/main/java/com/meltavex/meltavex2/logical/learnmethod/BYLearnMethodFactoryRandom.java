/*
 * Builds the random learning method from the settings: the activation buffer size, a probability
 * value for each of the six boxes, and a variant id kept in the app's private shared preferences.
 * Depending on that variant, it returns either a prediction-based method or a queued random
 * method, and both get the same box values.
 */
package com.meltavex.meltavex2.logical.learnmethod;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.persistence.dao.BYSettingsDAO;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;

public class BYLearnMethodFactoryRandom extends BYLearnMethodFactory {

    public Method method = Method.RANDOM;

    @Override
    public BYLearnMethod createLearnMethod() {
        BYSettingsDAO dao = MeltaVex2.dataManager().getSettingsDAO();
        final int bufferSize = dao.loadIntegerValue("activation_buffer_size");
        // Element i belongs to box i+1.
        final int[] boxesPropability = new int[]{
                dao.loadIntegerValue("box_1_prob"),
                dao.loadIntegerValue("box_2_prob"),
                dao.loadIntegerValue("box_3_prob"),
                dao.loadIntegerValue("box_4_prob"),
                dao.loadIntegerValue("box_5_prob"),
                dao.loadIntegerValue("box_6_prob")
        };

        SharedPreferences preferences = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        // A missing preference yields the ORIGIN id, which leads to BYLearnMethodRandomQueued.
        int variantId = preferences.getInt(BYSharedPreferences.randomMethodVariant ,BYLearnMethodVariant.ORIGIN.getId());
        // The prediction method is built only for a non-ORIGIN variant whose prediction can be
        // calculated; every other case gets the queued random method.
        if (variantId != BYLearnMethodVariant.ORIGIN.getId() && BYLearnMethodPrediction.canCalculatePrediction())
            return new BYLearnMethodPrediction(boxesPropability, bufferSize, variantId);
        return new BYLearnMethodRandomQueued(boxesPropability, bufferSize);
     }
}
