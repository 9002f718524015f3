/*
 * Drives one learning run: it picks a learn engine from a method id, loads cards through it, hands
 * out the next filecard and records each answer in the session, the daily learn history, the
 * optional exam history, per-card statistics and answer statistics. One shared instance holds all
 * this state, so callers go through getInstance and must call initLearnController before
 * nextFilecard, getCurrentFilecard, markCurrentFilecard or getSession. Messages are routed by
 * receiver key to the UI, the engine or the controller itself, which handles only restarts. For
 * serialization the receiver map is emptied first and rebuilt afterwards with the engine and
 * controller entries.
 */
package com.meltavex.meltavex2.logical.learnmethod;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.cloud.util.BYInstallationIDUtil;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYAnswerStatistics;
import com.meltavex.meltavex2.model.BYAnswerStatisticsDetails;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardLearnMethod;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardRepresentation;
import com.meltavex.meltavex2.model.BYFilecardStatistics;
import com.meltavex.meltavex2.model.BYLearnHistory;
import com.meltavex.meltavex2.model.BYLearnSession;
import com.meltavex.meltavex2.model.BYLearnSessionStatistic;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.persistence.dao.BYFilecardDAO;
import com.meltavex.meltavex2.persistence.dao.BYLearnHistoryDAO;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class BYLearnController implements BYMessageReceiver, Serializable {
	//Expand this according MSG_* convention if neccessary.
	public static final int MSG_END_LEARNING = 1;
	public static final int MSG_ANSWERED_LAST = 2;
	public static final int MSG_SHOW_STATS = 3;
	public static final int MSG_CHOOSE_OPTIONS_ON_FINISH_EXAM = 4;
	public static final int MSG_CONFIRM_ABORT = 5;
	public static final int MSG_LONG_TERM_MEMORY_FINISHED = 6;
	public static final int MSG_ABORT_LEARNING = 22051;
	public static final int MSG_RESTART = 4097;
	public static final int MSG_REPEAT_WRONG_ANSWERED = 4098;
	static final int MSG_NO_CARDS = 13347;
    public static final int MSG_EXAM_FINISHED = 86196515;

    /**
     * Keys into messageReceivers; sendMessage looks up a message's receiver field under these
     * values.
     */
    public static final int RECEIVER_UI = 0;
    public static final int RECEIVER_CONTROLLER = 1;
    public static final int RECEIVER_ENGINE = 2;

    private static final String TAG = BYLearnController.class.getSimpleName();

    /**
     * Shared instance returned by getInstance; setLearnControllerAfterRestore can swap it for a
     * restored one.
     */
    private static BYLearnController _byLearnController = new BYLearnController();
	/**
	 * Record for the card now shown; nextFilecard creates it and markCurrentFilecard saves it.
	 */
	private BYAnswerStatistics answerStatistics;

    public BYAnswerStatistics getAnswerStatistics() {
        return answerStatistics;
    }

    /**
     * The controller registers itself and the engine here; the UI entry must be added by the
     * caller through addMessageReceiver.
     */
    private HashMap<Integer, BYMessageReceiver> messageReceivers = new HashMap<Integer, BYMessageReceiver>();

	private BYLearnSession currentSession;
	private BYLearnSessionStatistic learnSessionStatistic;
	private BYLearnMethodFactory learnEngineFactory;
	private BYLearnMethod learnEngine;
	private BYCategory category;
	private BYLesson originLesson;
	/**
	 * The favourites filter the run started with; a restart loads the cards with it again.
	 */
	private boolean onlyFavourites;

	private BYFilecard currentFilecard;

	/**
	 * Statistics of the current card for this installation; may be null after nextFilecard, in
	 * which case proceedStatistics loads or creates them.
	 */
	private BYFilecardStatistics filecardStatistics;

	/**
	 * Mapped in initLearnEngine as 0 random, 1 long term memory, 2 exam; also keys the learn
	 * histories and the session statistic.
	 */
	private int learnMethodId;//learnMethodId is the business logic number, if this learn controller system will be extended

	private BYLearnHistory learnHistory;
	/**
	 * Set only while the current card belongs to an exam category; every duration and answer
	 * counted in learnHistory is counted here too.
	 */
	private BYLearnHistory examLearnHistory;

	/**
	 * Private, so instances come only from the static field or from deserialization.
	 */
	private BYLearnController() {}

    public static BYLearnController getInstance() {

        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i, "getInstance");


        return _byLearnController;
    }

	/**
	 * Should only be set, if controlled learning is an exam.
	 * 
	 * @param examHistory
	 *            the learn history of the exam
	 */
	public void setExamLearnHistory(BYLearnHistory examHistory) {
		this.examLearnHistory = examHistory;
	}

	/**
	 * Swaps in an empty receiver map so the UI receivers are not written out;
	 * restoreLearnController must run afterwards to register the engine and controller again.
	 */
	public void prepareForSerialization() {
        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i, "prepareForSerialization");
		messageReceivers = new HashMap<Integer, BYMessageReceiver>();
	}

    public void setLearnControllerAfterRestore(BYLearnController learnController) {
        _byLearnController = learnController;
    }

    public void restoreLearnController(BYLearnController learnController) {
        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i, "restoreLearnController");
        // Re-registers only the engine and this controller; the UI receiver has to be added again
        // by the caller.
        messageReceivers.put(RECEIVER_ENGINE, this.learnEngine);
        messageReceivers.put(RECEIVER_CONTROLLER, this);
    }

	/**
	 * Adds the last card's time to the millisecond duration and derives seconds by integer
	 * division, e.g. 61500 ms gives 61. Any failure, such as no session or history loaded yet, is
	 * logged and swallowed.
	 */
	public void saveHistory() {
        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i, "saveHistory");
		try {
			long timeSpentLastFilecard_ms = currentSession.getLastFilecardDuration();
			learnHistory.setDuration_ms(learnHistory.getDuration_ms() + timeSpentLastFilecard_ms);
			learnHistory.setDuration(learnHistory.getDuration_ms() / 1000);

			learnHistory.setChanged(true);
			learnHistory.setLastModified(System.currentTimeMillis());
			BYLearnHistoryDAO learnHistoryDAO = MeltaVex2.dataManager().getLearnHistoryDAO();
			learnHistoryDAO.updateLearnHistory(learnHistory);

			// The same card time goes into the exam history as well, so both records stay in step.
			if (examLearnHistory != null) {
				examLearnHistory.setDuration_ms(examLearnHistory.getDuration_ms() + timeSpentLastFilecard_ms);
				examLearnHistory.setDuration(examLearnHistory.getDuration_ms() / 1000);

				examLearnHistory.setChanged(true);
				examLearnHistory.setLastModified(System.currentTimeMillis());
				learnHistoryDAO.updateLearnHistory(examLearnHistory);
			}
		} catch (Exception e) {
			BYLogger.log(this.getClass().getName(), BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.e,
					"could not save learnhistory");
		}
	}

	private void saveStatistics() throws Exception {

        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i, "saveStatistics");


        filecardStatistics.setChanged(true);
		filecardStatistics.setLastModified(new Date().getTime());

		MeltaVex2.dataManager().getFilecardStatisticsDAO().updateFilecardStatistics(filecardStatistics);
	}

	/**
	 * Writes the engine's box, active flag and last-learned time of its current card back to
	 * storage; does nothing when the engine has no current card.
	 */
	private void saveStateOfCurrentFilecard() throws Exception {

        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i, "saveStateOfCurrentFilecard");

		BYFilecardRepresentation currentFilecard = learnEngine.getCurrentFilecard();
		if (currentFilecard != null) {
			BYFilecardLearnMethod filecardLearnMethod = new BYFilecardLearnMethod();
			filecardLearnMethod.setLearnEngineId(learnEngine.getLearnMethodId());
			filecardLearnMethod.setFilecardId(currentFilecard.getFilecardId());
			filecardLearnMethod.setCurrentBox(currentFilecard.getBox());
			filecardLearnMethod.setActive(currentFilecard.isActive());
			filecardLearnMethod.setLastLearned(currentFilecard.getLastLearned());
			filecardLearnMethod.setLastModified(new Date().getTime());
			filecardLearnMethod.setChanged(true);

			MeltaVex2.dataManager().getFilecardLearnMethodDAO().updateFilecardLearnMethod(filecardLearnMethod);
		}
	}

	public void markCurrentFilecard(boolean learned) throws Exception {


        // Read before the engine marks the card, while last learned still holds its value from
        // before this answer; 0 counts as a card never learned.
        boolean answerForNewCard = (learnEngine.getCurrentFilecard().getLastLearned() == 0);

		// Steps run in this order: engine, session counters, session statistic, histories, card
		// statistics, answer statistics, card state. A DAO exception stops the chain and reaches
		// the caller.
		learnEngine.markCurrentFilecard(learned);
		proceedSession(learned);

		// The session statistic is updated with the running duration and saved after every answer,
		// not only at the end.
		learnSessionStatistic.update(currentSession.getDuration());
		MeltaVex2.dataManager().getLearnSessionStatisticDAO().saveLearnSessionStatistic(learnSessionStatistic);

		proceedLearnHistory(learned);
		proceedStatistics(learned);

        // Runs after the engine marked the card, so the box recorded in the details is the one the
        // engine holds at that point.
        setAndSafeAnswerStatistics(learned, answerForNewCard);

		saveStateOfCurrentFilecard();
	}


	private void proceedStatistics(boolean learned) throws Exception {


        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i, "proceedStatistics");
        // Fallback when nextFilecard found no statistics: load again, and if still missing create
        // a record for this card and installation and save it through the filecard DAO before
        // counting.
        if (filecardStatistics == null) {
            BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.e, "filecardStatistics is null. filecardid:" + currentFilecard.getCloudId());
            filecardStatistics = MeltaVex2.dataManager().getFilecardStatisticsDAO().loadFilecardStatistics(currentFilecard, BYInstallationIDUtil.getInstallationID(MeltaVex2.applicationContext));
            if (filecardStatistics == null) {
                BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.e, "filecardStatistics is still null");
                filecardStatistics = new BYFilecardStatistics();
                filecardStatistics.setFilecardId(currentFilecard.getFilecardId());
                filecardStatistics.setHardwareID(BYInstallationIDUtil.getInstallationID(MeltaVex2.applicationContext));
                MeltaVex2.dataManager().getFilecardDAO().saveStatisticToFilecard(filecardStatistics);
            }
        }
		if (learned) {
			filecardStatistics.setRightAnsweredCount(filecardStatistics.getRightAnsweredCount() + 1);
		} else {
			filecardStatistics.setWrongAnsweredCount(filecardStatistics.getWrongAnsweredCount() + 1);
		}
		saveStatistics();
	}

	/**
	 * Only changes counters in memory; they are written by saveHistory, which nextFilecard calls
	 * before moving to the following card.
	 */
	private void proceedLearnHistory(boolean learned) throws Exception {
		if (learned) {
			learnHistory.setRightAnsweredCount(learnHistory.getRightAnsweredCount() + 1);
		} else {
			learnHistory.setWrongAnsweredCount(learnHistory.getWrongAnsweredCount() + 1);
		}


        if (examLearnHistory != null) {
            if (learned) {
                examLearnHistory.setRightAnsweredCount(examLearnHistory.getRightAnsweredCount() + 1);
            } else {
                examLearnHistory.setWrongAnsweredCount(examLearnHistory.getWrongAnsweredCount() + 1);
            }
        }
    }

	/**
	 * In-memory counters only; getSession returns this same object.
	 */
	private void proceedSession(boolean learned) {
		if (learned) {
			currentSession.setRightAnsweredCount(currentSession.getRightAnsweredCount() + 1);
		} else {
			currentSession.setWrongAnsweredCount(currentSession.getWrongAnsweredCount() + 1);
		}
	}

	/**
	 * Ensures that the filecard is initialized as {@link BYFilecardMultipleChoice}
	 * 
	 * @param userChoices
	 * @return true if the filecard was answered correctly
	 */
	public boolean compareMultipleChoiceResult(boolean[] userChoices) {
		// False for no card, a card that isn't multiple choice, or a length mismatch; otherwise
		// every box must equal its choice's right flag, by index. E.g. choices right, wrong, right
		// need exactly {true, false, true}.
		if (currentFilecard == null) {
			return false;
		} else if (!(currentFilecard instanceof BYFilecardMultipleChoice)) {
			return false;
		}

		// This list is in the order nextFilecard shuffled it into, so the UI must show choices in
		// that order.
		List<BYChoice> filecardChoices = ((BYFilecardMultipleChoice) currentFilecard).getChoices();

		if (userChoices.length != filecardChoices.size()) {
			return false;
		}

		for (int index = 0; index < userChoices.length; index++) {
			BYChoice currentChoice = filecardChoices.get(index);
			boolean choiceChecked = userChoices[index];

			if (currentChoice.isRight() != choiceChecked) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Maps 0 to random, 1 to long term memory and 2 to exam factories; any other id leaves the
	 * factory unchanged. The new engine replaces the previous one under the engine key.
	 */
	private void initLearnEngine(int learnMethodId) {
        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i, "initLearnEngine");
		switch (learnMethodId) {
			case 0:
				learnEngineFactory = new BYLearnMethodFactoryRandom();
				break;
			case 1:
				learnEngineFactory = new BYLearnMethodFactoryLongTermMemory();
				break;
			case 2:
				learnEngineFactory = new BYLearnMethodFactoryExam();
				break;
		}
		learnEngine = learnEngineFactory.createLearnMethod();
		messageReceivers.remove(RECEIVER_ENGINE);
		messageReceivers.put(RECEIVER_ENGINE, learnEngine);
	}

	/**
	 * Both mode checks depend only on the factory chosen in initLearnEngine.
	 */
	public boolean isExamMode() {
		return learnEngineFactory instanceof BYLearnMethodFactoryExam;
	}

	public boolean isLongTermMemoryMode() {
		return learnEngineFactory instanceof BYLearnMethodFactoryLongTermMemory;
	}

	/**
	 * Shortcut for
	 * {@link #initLearnController(BYCategory, int, BYLesson, boolean)}
	 * which 'boolean onlyFavourites' is false
	 * 
	 * @param category
	 *            any kind of category. The basic implementation depends on it.
	 * @param learnMethodId
	 * @param lesson
	 *            the levelcap will be determined by
	 *            BuildConfig.MINIMUM_LEARNSELECTION_LEVEL and the parents of
	 *            this lesson
	 */
	public void initLearnController(BYCategory category, int learnMethodId, BYLesson lesson) {
		initLearnController(category, learnMethodId, lesson, false);
	}

	/**
	 * @param category
	 *            any kind of category. The basic implementation depends on it.
	 * @param learnMethodId
	 * @param lesson
	 *            the levelcap will be determined by
	 *            BuildConfig.MINIMUM_LEARNSELECTION_LEVEL and the parents of
	 *            this lesson
	 * @param onlyFavourites
	 *            true loads only the filecards marked as favourite
	 */
	public void initLearnController(BYCategory category, int learnMethodId, BYLesson lesson, boolean onlyFavourites) {
        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i, "initLearnController");
		this.category = category;
		this.originLesson = lesson;
		this.onlyFavourites = onlyFavourites;

		this.learnMethodId = learnMethodId;

		// Clears card, statistics and session so nothing from an earlier run carries over.
		this.currentFilecard = null;
		this.filecardStatistics = null;
		this.currentSession = null;

		List<BYLesson> parents = MeltaVex2.dataManager().getLessonDAO().loadParents(lesson);

		// With at least MINIMUM_LEARNSELECTION_LEVEL parents, the lesson becomes the parent at
		// index level minus one, or null when the level is 0. E.g. level 2 with three parents uses
		// parents.get(1); with one parent the lesson is kept. originLesson still holds the
		// unnarrowed lesson.
		if (parents.size() >= BuildConfig.MINIMUM_LEARNSELECTION_LEVEL) {
			if (BuildConfig.MINIMUM_LEARNSELECTION_LEVEL == 0) {
				lesson = null;
			} else {
				lesson = parents.get(BuildConfig.MINIMUM_LEARNSELECTION_LEVEL - 1);
			}
		}

		// The engine must exist before loading cards, and the session comes after, since
		// initLearnSession reads the engine's variant.
		initLearnEngine(learnMethodId);

		learnEngine.loadFilecards(category, learnMethodId, lesson, onlyFavourites);


		initLearnSession();


		// A restart message later re-runs this method with the stored category, method, origin
		// lesson and favourites filter.
		messageReceivers.put(RECEIVER_CONTROLLER, this);
	}

	/**
	 * Starts a fresh session timer and saves a new session statistic for the method id and engine
	 * variant, stamped with the start time.
	 */
	void initLearnSession() {

        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i, "initLearnSession");
		currentSession = new BYLearnSession();
		currentSession.begin();

		learnSessionStatistic = new BYLearnSessionStatistic(learnMethodId, this.learnEngine.variant.getId());
		learnSessionStatistic.setStart(System.currentTimeMillis());
		MeltaVex2.dataManager().getLearnSessionStatisticDAO().saveLearnSessionStatistic(learnSessionStatistic);

	}

	/**
	 * Start of the given day in the default time zone, in milliseconds.
	 */
	private static long dayIdentifier(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTimeInMillis();
	}

	/**
	 * Midnight of the current day in UTC, in milliseconds; histories are keyed by this value
	 * together with the method id and an exam reference.
	 */
	private static long dayIdentifierOfToday() {
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);

		return now.getTimeInMillis();
	}

	/**
	 * Finds today's history for this method with exam reference 0, or creates, saves and reloads
	 * one so the stored copy is used. Runs on every nextFilecard, so a run crossing midnight moves
	 * to the next day's record.
	 */
	private void initLearnHistory() {
        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i, "initLearnHistory");
		long dayIdentifier = dayIdentifierOfToday();
		BYLearnHistoryDAO learnHistoryDAO = MeltaVex2.dataManager().getLearnHistoryDAO();

        learnHistory = learnHistoryDAO.loadLocalLearnHistory(dayIdentifier, learnMethodId, 0L);

		if (learnHistory == null) {
			learnHistory = new BYLearnHistory();
			learnHistory.setDate(dayIdentifier);
			learnHistory.setHardwareID(BYInstallationIDUtil.getInstallationID(MeltaVex2.applicationContext));
			learnHistory.setLearnMethodId(this.learnMethodId);
			learnHistory.setChanged(true);
			learnHistory.setLastModified(System.currentTimeMillis());
			learnHistory.setExam_ref(0L);

			learnHistoryDAO.saveLearnHistory(learnHistory);
			learnHistory = learnHistoryDAO.loadLocalLearnHistory(dayIdentifier, learnMethodId, 0L);
		}
	}

	/**
	 * Clears the exam history, then only for an exam category with a card looks one up by the exam
	 * reference of the card's lesson, creating and reloading it if missing.
	 */
	private void initExamLearnHistory(BYFilecardRepresentation filecard) {

        long dayIdentifier = dayIdentifierOfToday();
		BYLearnHistoryDAO learnHistoryDAO = MeltaVex2.dataManager().getLearnHistoryDAO();
		examLearnHistory = null;

		if (category.isExamCategory() && filecard != null) {
			BYLesson filecardLesson = MeltaVex2.dataManager().getLessonDAO().loadLessonForId(filecard.getLessonId());

            examLearnHistory = learnHistoryDAO.loadLocalLearnHistory(dayIdentifier, learnMethodId, filecardLesson.getLearnGroupExam_ref());

			if (examLearnHistory == null) {
				examLearnHistory = new BYLearnHistory();
				examLearnHistory.setDate(dayIdentifier);
				examLearnHistory.setHardwareID(BYInstallationIDUtil.getInstallationID(MeltaVex2.applicationContext));
				examLearnHistory.setLearnMethodId(this.learnMethodId);
				examLearnHistory.setChanged(true);
				examLearnHistory.setLastModified(System.currentTimeMillis());
				examLearnHistory.setExam_ref(filecardLesson.getLearnGroupExam_ref());

				learnHistoryDAO.saveLearnHistory(examLearnHistory);
				examLearnHistory = learnHistoryDAO.loadLocalLearnHistory(dayIdentifier, learnMethodId,
						filecardLesson.getLearnGroupExam_ref());
			}
		}
	}

	/**
	 * The engine is asked first, then time is saved to the histories of the previous card before
	 * they are replaced for the new one. With a card it loads the full card, starts answer
	 * statistics, shuffles multiple-choice options, loads a cloze card's gaps and loads card
	 * statistics; without one it clears the card and sends MSG_NO_CARDS to the engine.
	 */
	public BYFilecard nextFilecard() {

        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i, "nextFilecard()");

		BYFilecardRepresentation filecardRepresentation = learnEngine.nextFilecard();
		// Skipped on the first card of a run, since initLearnController cleared currentFilecard
		// and no history is loaded yet.
		if (this.currentFilecard != null) {
			saveHistory();
		}

		initExamLearnHistory(filecardRepresentation);
		initLearnHistory();

		if (filecardRepresentation != null) {
			BYFilecardDAO fcDAO = MeltaVex2.dataManager().getFilecardDAO();
			this.currentFilecard = fcDAO.loadFilecardForId(filecardRepresentation.getFilecardId());

            // Must follow the assignment above, since it reads the card's ids.
            createAnswerStatistics();


			if (this.currentFilecard instanceof BYFilecardMultipleChoice) {
				BYFilecardMultipleChoice multipleChoice = (BYFilecardMultipleChoice) currentFilecard;

				List<BYChoice> choices = fcDAO.loadChoices(multipleChoice);
				Collections.shuffle(choices);
				multipleChoice.setChoices(choices);
			}
			if (this.currentFilecard instanceof BYFilecardCloze) {
				((BYFilecardCloze) currentFilecard).getClozedMap().putAll(fcDAO.loadClozeInputItems((BYFilecardCloze) currentFilecard));
			}

			filecardStatistics = MeltaVex2.dataManager().getFilecardStatisticsDAO().loadFilecardStatistics(currentFilecard,
					BYInstallationIDUtil.getInstallationID(MeltaVex2.applicationContext));
			if (filecardStatistics == null) {
                BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.e, "filecardStatistics is null in nextfilecard: " + currentFilecard.getCloudId());
			}
		} else {
			currentFilecard = null;
			sendMessage(new BYMessage(RECEIVER_ENGINE, MSG_NO_CARDS));
		}

		return currentFilecard;
	}

	/**
	 * Only flags the engine; nothing is saved here.
	 */
	public void endLearning() {
		learnEngine.setFinishedLearning(true);
	}

	/**
	 * Advances lazily to the first card; still null if the engine has none.
	 */
	public BYFilecard getCurrentFilecard() {
		if (currentFilecard == null) {
			nextFilecard();
		}

		return currentFilecard;
	}

	/**
	 * Copies the engine's counts for boxes 0 to 5 and the current box into the session before
	 * returning it; the session's array must hold at least six entries.
	 */
	public BYLearnSession getSession() {
		for (int index = 0; index < BYLearnMethod.NUMBER_OF_BOXES; index++) {
			currentSession.getNumberOfFilecardsInBoxes()[index] = learnEngine.numberOfFilecards(index);
		}

		if (learnEngine.getCurrentFilecard() != null) {
			currentSession.setCurrentBox(learnEngine.getCurrentFilecard().getBox());
		}

		return currentSession;
	}

	public void addMessageReceiver(int key, BYMessageReceiver receiver) {
        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i, "addMessageReceiver:" + key);
		// Any receiver already registered under the key is replaced.
		messageReceivers.remove(key);
		messageReceivers.put(key, receiver);
	}

	/**
	 * True only for MSG_RESTART; other ids addressed to the controller are ignored.
	 */
	private boolean handleMessage(BYMessage msg) {
		switch (msg.getMessageId()) {
			case MSG_RESTART:
                BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i, "MSG_RESTART");

                initLearnController(this.category, this.learnMethodId, this.originLesson, this.onlyFavourites);
				break;
			default:
				return false;
		}
		return true;
	}

	@Override
	public void sendMessage(BYMessage msg) {
		// Messages for the controller are handled here and all others are forwarded. A message for
		// a key with no receiver, e.g. after prepareForSerialization emptied the map when the
		// learning screen paused, is dropped.
		BYMessageReceiver targetReceiver = messageReceivers.get(msg.getReceiver());
		if (targetReceiver == null) {
			BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.w,
					"no receiver " + msg.getReceiver() + " for message " + msg.getMessageId());
		} else if (targetReceiver == this) {
			handleMessage(msg);
		} else {
			targetReceiver.sendMessage(msg);
		}
	}

    public int getInitialNumberOfFilecards() {
        return learnEngine.getInitialNumberOfFilecards();
    }

    public void setCurrentFilecard(BYFilecard filecard) {
        currentFilecard = filecard;
    }

    /**
     * Called from nextFilecard once currentFilecard is set; the box comes from getSession, i.e.
     * the engine's current card when it is shown, and a new random UUID ties this record to its
     * details.
     */
    private void createAnswerStatistics() {
        answerStatistics = new BYAnswerStatistics();

        answerStatistics.setUuid(UUID.randomUUID().toString());
        answerStatistics.setStartTime(System.currentTimeMillis());
        answerStatistics.setFilecardId(currentFilecard.getFilecardId());
        answerStatistics.setHardwareID(BYInstallationIDUtil.getInstallationID(MeltaVex2.applicationContext));
        answerStatistics.setCurrentBox(BYLearnController.getInstance().getSession().getCurrentBox());
        answerStatistics.setLessonId(currentFilecard.getLessonId());
        answerStatistics.setLearningMethodId(learnMethodId);
    }

    /**
     * Saves the answer record, then a details record with the same UUID, the engine's box after
     * marking, the new-card flag and the session statistic's UUID.
     */
    private void setAndSafeAnswerStatistics(Boolean rightAnswer, Boolean answerForNewCard) {
        answerStatistics.setRightAnswer(rightAnswer);

        MeltaVex2.dataManager().getAnswerStatisticsDAO().saveAnswerStatistic(answerStatistics);


        int boxFrom = learnEngine.getCurrentFilecard().getBox();

        BYAnswerStatisticsDetails detail = new BYAnswerStatisticsDetails(answerStatistics.getUuid(), boxFrom, answerForNewCard, learnSessionStatistic.getUuid());
        MeltaVex2.dataManager().getAnswerStatisticsDetailsDAO().saveAnswerStatisticsDetails(detail);
    }

    /**
     * Stores a rating on the running session statistic and saves it at once.
     */
    public void votingLearnSessionStatistic(int value) {
        learnSessionStatistic.setRating(value);
        MeltaVex2.dataManager().getLearnSessionStatisticDAO().saveLearnSessionStatistic(learnSessionStatistic);
    }
}
