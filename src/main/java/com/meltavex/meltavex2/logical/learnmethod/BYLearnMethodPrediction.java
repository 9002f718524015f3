package com.meltavex.meltavex2.logical.learnmethod;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYFilecardRepresentation;
import com.meltavex.meltavex2.model.BYPredictionFeature;
import com.meltavex.meltavex2.model.BYPredictionLesson;
import com.meltavex.meltavex2.persistence.db.BYDataManager;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;

import org.apache.commons.lang3.exception.ExceptionUtils;

import java.util.List;
import java.util.Random;

/**
 * Zufallslernmethode mit Vorhersage: die Box wird wie beim Zufallsmodus gezogen, darin kommen
 * Karteikarten, die laut {@link BYLogit} eher falsch beantwortet werden, öfter an die Reihe.
 */
public class BYLearnMethodPrediction extends BYLearnMethodRandomQueued {

    private static final String TAG = BYLearnMethodPrediction.class.getSimpleName();

    /**
     * Variants a user of the random method is assigned to, each equally likely.
     */
    private static final BYLearnMethodVariant[] RANDOM_VARIANTS = {
            BYLearnMethodVariant.ORIGIN,
            BYLearnMethodVariant.RANDOM_VARIANT_PREDICTION
    };

    protected BYLearnMethodPrediction(int[] boxProbabilities, int bufferSize, int variantId) {
        super(boxProbabilities, bufferSize);
        variant = BYLearnMethodVariant.getVariantById(variantId);
    }

    /**
     * A card's weight is 100 minus its prediction in percent, at least 1, so every card can still
     * be drawn.
     */
    @Override
    protected BYFilecardRepresentation chooseFilecard(List<BYFilecardRepresentation> filecards) {
        BYLogit logit = new BYLogit();
        int[] weights = new int[filecards.size()];
        int total = 0;
        for (int i = 0; i < filecards.size(); i++) {
            BYFilecardRepresentation filecard = filecards.get(i);
            BYPredictionFeature feature = predictionFeatureMap.get(filecard.getFilecardId());
            BYPredictionLesson lesson = predictionLessonMap.get(filecard.getLessonId());
            double prediction = 50;
            if (feature != null && lesson != null) {
                Pair<Double, Double> result = logit.calculatePrediction(feature, lesson);
                if (!Double.isNaN(result.first)) {
                    prediction = result.first;
                }
            }
            weights[i] = Math.max(1, (int) Math.round(100 - prediction));
            total += weights[i];
        }

        int r = generateRandomInt(1, total);
        for (int i = 0; i < weights.length; i++) {
            r -= weights[i];
            if (r <= 0) {
                return filecards.get(i);
            }
        }
        return filecards.get(filecards.size() - 1);
    }

    /**
     * True when the model tables (weights, normalisation, offset) hold data; a failing read counts
     * as false.
     */
    public static boolean canCalculatePrediction() {
        try {
            BYDataManager dataManager = MeltaVex2.dataManager();
            return !dataManager.getPredictionWeightDAO().loadPredictionWeights().isEmpty()
                    && !dataManager.getPredictionNormalizeDAO().loadPredictionNormalizes().isEmpty()
                    && dataManager.getPredictionOffsetDAO().loadPredictionOffset() != null;
        } catch (Exception e) {
            BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.e, "canCalculatePrediction: " + ExceptionUtils.getStackTrace(e));
            return false;
        }
    }

    /**
     * Assigns this installation a variant of the random method and stores its id as int under
     * BYSharedPreferences.randomMethodVariant. It runs while the database is created, so it must
     * not touch the database.
     */
    public static void setRandomVariant() {
        BYLearnMethodVariant chosen = RANDOM_VARIANTS[new Random().nextInt(RANDOM_VARIANTS.length)];
        SharedPreferences prefs = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        prefs.edit().putInt(BYSharedPreferences.randomMethodVariant, chosen.getId()).commit();
    }
}
