/*
 * The prospect of the long term memory method: of the cards in its learn selection (all, one
 * category's, or those of the lesson's category), how many sit in each box and how many fall due
 * on each of the next seven days, cards already due counting for today. calculateData loads the
 * cards and fills both arrays.
 */
package com.meltavex.meltavex2.ui.statistics;

import android.content.Context;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecardRepresentation;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.model.BYLongTermMemory;
import com.meltavex.meltavex2.model.BYStatisticsProspect;
import com.meltavex.meltavex2.util.BYUtility;

import java.io.Serializable;
import java.util.List;

public class BYStatisticsProspectDataSource implements Serializable {

	private static final long serialVersionUID = 6954780338140851724L;

	private BYCategory category;
	private BYLesson lesson;

	private int[] cardsInBoxes = new int[6];
	private int[] cardsDueNextDays = new int[7];
	private int cardCount;

	private BYStatisticsProspectDataSource(BYCategory category, BYLesson lesson) {
		this.category = category;
		this.lesson = lesson;
	}

	public static BYStatisticsProspectDataSource createStatisticsDataSource(Context context, int learnMethodId,
			BYCategory category, BYLesson lesson) {
		return new BYStatisticsProspectDataSource(category, lesson);
	}

	/**
	 * Due days are UTC midnights (BYLongTermMemory), so the next days are counted in UTC.
	 */
	public void calculateData() {
		cardsInBoxes = new int[6];
		cardsDueNextDays = new int[7];
		cardCount = 0;

		long categoryId = -1;
		if (lesson != null) {
			categoryId = lesson.getCategoryId();
		} else if (category != null) {
			categoryId = category.getCategoryId();
		}

		long today = BYUtility.getCurrentUTCMidnightDate().getTime();
		BYLongTermMemory longTermMemory = new BYLongTermMemory();
		List<BYStatisticsProspect> cards = MeltaVex2.dataManager().getFilecardLearnMethodDAO()
				.loadFilecardsInSelectionForLongTermMemory();
		for (BYStatisticsProspect card : cards) {
			if (categoryId != -1 && card.getCategoryId() != categoryId) {
				continue;
			}
			cardCount++;
			int box = Math.max(1, Math.min(6, card.getCurrentBox()));
			cardsInBoxes[box - 1]++;

			BYFilecardRepresentation representation = new BYFilecardRepresentation();
			representation.setBox(card.getCurrentBox());
			representation.setLastLearned(card.getLastLearned());
			long daysAhead = (longTermMemory.calculateNextDay(representation) - today) / BYUtility.ONE_DAY_IN_MILLIS;
			if (daysAhead < cardsDueNextDays.length) {
				cardsDueNextDays[(int) Math.max(0, daysAhead)]++;
			}
		}
	}

	/**
	 * Index 0 holds box 1, index 5 box 6.
	 */
	public int[] getCardsInBoxes() {
		return cardsInBoxes;
	}

	/**
	 * Index 0 is today, index 6 six days ahead.
	 */
	public int[] getCardsDueNextDays() {
		return cardsDueNextDays;
	}

	public int getCardCount() {
		return cardCount;
	}
}
