package com.meltavex.meltavex2.logical.learnmethod;

import android.util.Pair;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYPredictionFeature;
import com.meltavex.meltavex2.model.BYPredictionLesson;
import com.meltavex.meltavex2.model.BYPredictionNormalize;
import com.meltavex.meltavex2.model.BYPredictionOffset;
import com.meltavex.meltavex2.model.BYPredictionWeight;
import com.meltavex.meltavex2.persistence.db.BYDataManager;
import com.meltavex.meltavex2.util.BYUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * Logistisches Modell, das vorhersagt, wie wahrscheinlich eine Karteikarte richtig beantwortet
 * wird. Jedes Merkmal der Karteikarte und ihrer Lektion wird mit Mittelwert und
 * Standardabweichung aus by_prediction_normalize normiert, mit den Gewichten für richtig und falsch
 * aus by_prediction_weight gewichtet und zu den Werten aus by_prediction_offset addiert; die zwei
 * Summen ergeben über Softmax die Wahrscheinlichkeiten.
 */
public class BYLogit {

    /*
     * Feature n uses the weight and normalize rows with id n.
     */
    private static final int FEATURE_BOX = 1;
    private static final int FEATURE_COUNT = 2;
    private static final int FEATURE_RIGHT = 3;
    private static final int FEATURE_RIGHT_IN_A_ROW = 4;
    private static final int FEATURE_DAYS_SINCE_LAST_ANSWER = 5;
    private static final int FEATURE_LESSON_COUNT = 6;
    private static final int FEATURE_LESSON_RIGHT = 7;
    private static final int NUMBER_OF_FEATURES = 7;

    private final Map<Integer, BYPredictionWeight> weights = new HashMap<>();
    private final Map<Integer, BYPredictionNormalize> normalizes = new HashMap<>();
    private final BYPredictionOffset offset;

    /**
     * Reads the model tables once; missing rows leave a feature unweighted or unscaled.
     */
    public BYLogit() {
        BYDataManager dataManager = MeltaVex2.dataManager();
        for (BYPredictionWeight weight : dataManager.getPredictionWeightDAO().loadPredictionWeights()) {
            weights.put((int) weight.getId(), weight);
        }
        for (BYPredictionNormalize normalize : dataManager.getPredictionNormalizeDAO().loadPredictionNormalizes()) {
            normalizes.put((int) normalize.getId(), normalize);
        }
        offset = dataManager.getPredictionOffsetDAO().loadPredictionOffset();
    }

    /**
     * @return first the probability of a right answer, second that of a wrong one, both in
     *         percent.
     */
    public Pair<Double, Double> calculatePrediction(BYPredictionFeature feature, BYPredictionLesson lesson) {
        double[] values = new double[NUMBER_OF_FEATURES + 1];
        values[FEATURE_BOX] = feature.getBox();
        values[FEATURE_COUNT] = feature.getCount();
        values[FEATURE_RIGHT] = feature.getRight();
        values[FEATURE_RIGHT_IN_A_ROW] = feature.getRightInARow();
        // A card never answered has a last answer time of 0 and counts as answered just now.
        if (feature.getLastAnswered() > 0) {
            values[FEATURE_DAYS_SINCE_LAST_ANSWER] = (System.currentTimeMillis() - feature.getLastAnswered()) / (double) BYUtility.ONE_DAY_IN_MILLIS;
        }
        values[FEATURE_LESSON_COUNT] = lesson.getCount();
        values[FEATURE_LESSON_RIGHT] = lesson.getRight();

        double scoreRight = 0;
        double scoreWrong = 0;
        if (offset != null) {
            scoreRight = offset.getRightAnswered();
            scoreWrong = offset.getWrongAnswered();
        }

        for (int id = 1; id <= NUMBER_OF_FEATURES; id++) {
            double value = values[id];
            BYPredictionNormalize normalize = normalizes.get(id);
            if (normalize != null) {
                value -= normalize.getMean();
                if (normalize.getStd() != 0) {
                    value /= normalize.getStd();
                }
            }
            BYPredictionWeight weight = weights.get(id);
            if (weight != null) {
                scoreRight += weight.getRightAnswered() * value;
                scoreWrong += weight.getWrongAnswered() * value;
            }
        }

        // Softmax of the two scores; the larger one is subtracted first so exp cannot overflow.
        double max = Math.max(scoreRight, scoreWrong);
        double expRight = Math.exp(scoreRight - max);
        double expWrong = Math.exp(scoreWrong - max);
        double right = 100 * expRight / (expRight + expWrong);

        return new Pair<>(right, 100 - right);
    }
}
