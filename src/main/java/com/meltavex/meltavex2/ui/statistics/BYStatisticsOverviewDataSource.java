/*
 * The cards of one learn method per box, and how many of them were never learned, for all
 * categories, one category or one lesson with its sub-lessons. Instances come from
 * createStatisticsDataSource and travel in the statistics intent; calculateData loads the counts,
 * so a screen shown again shows the current ones.
 */
package com.meltavex.meltavex2.ui.statistics;

import android.content.Context;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.persistence.dao.BYFilecardStatisticsDAO;

import java.io.Serializable;

public class BYStatisticsOverviewDataSource implements Serializable {

	private static final long serialVersionUID = 4514096231774165931L;

	private int learnMethodId;
	private BYCategory category;
	private BYLesson lesson;

	private int[] cardsInBoxes = new int[6];
	private int unseenCards;

	private BYStatisticsOverviewDataSource(int learnMethodId, BYCategory category, BYLesson lesson) {
		this.learnMethodId = learnMethodId;
		this.category = category;
		this.lesson = lesson;
	}

	public static BYStatisticsOverviewDataSource createStatisticsDataSource(Context context, int learnMethodId) {
		return new BYStatisticsOverviewDataSource(learnMethodId, null, null);
	}

	public static BYStatisticsOverviewDataSource createStatisticsDataSource(Context context, int learnMethodId,
			BYCategory category) {
		return new BYStatisticsOverviewDataSource(learnMethodId, category, null);
	}

	public static BYStatisticsOverviewDataSource createStatisticsDataSource(Context context, int learnMethodId,
			BYLesson lesson) {
		return new BYStatisticsOverviewDataSource(learnMethodId, null, lesson);
	}

	public void calculateData() {
		BYFilecardStatisticsDAO dao = MeltaVex2.dataManager().getFilecardStatisticsDAO();
		if (lesson != null) {
			cardsInBoxes = dao.loadNumberOfFilecardsInBoxes(learnMethodId, lesson);
			unseenCards = dao.loadNumberOfFilecardsUnseen(learnMethodId, lesson);
		} else if (category != null) {
			cardsInBoxes = dao.loadNumberOfFilecardsInBoxes(learnMethodId, category);
			unseenCards = dao.loadNumberOfFilecardsUnseen(learnMethodId, category);
		} else {
			cardsInBoxes = dao.loadNumberOfFilecardsInBoxes(learnMethodId);
			unseenCards = dao.loadNumberOfFilecardsUnseen(learnMethodId);
		}
	}

	/**
	 * The name of the lesson or category the counts are limited to, or null for all cards.
	 */
	public String getScopeName() {
		if (lesson != null) {
			return lesson.getDisplayName();
		}
		return category != null ? category.getName() : null;
	}

	/**
	 * Index 0 holds box 1, index 5 box 6.
	 */
	public int[] getCardsInBoxes() {
		return cardsInBoxes;
	}

	public int getUnseenCards() {
		return unseenCards;
	}

	public int getCardCount() {
		int count = 0;
		for (int cards : cardsInBoxes) {
			count += cards;
		}
		return count;
	}
}
