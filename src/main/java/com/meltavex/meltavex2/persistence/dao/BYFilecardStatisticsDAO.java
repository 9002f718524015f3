/*
 * Reads and writes per-card answer statistics in by_filecard_statistics and counts a learn
 * method's cards per learning box and its unseen cards, using the query, save and update helpers
 * inherited from BYDAOAbstract with row mappers that turn cursor rows into objects. A statistics
 * row is keyed by card id plus hardware id. Updates set the changed flag, and the sync list query
 * returns only changed, not deleted rows joined to their card's cloud id. Box and unseen counts
 * for a lesson add the counts of every sub-lesson by recursing through the lesson DAO reached via
 * MeltaVex2.dataManager().
 */
package com.meltavex.meltavex2.persistence.dao;

import android.database.Cursor;
import android.util.Pair;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnMethod;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardStatistics;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.persistence.dao.mapper.BYFilecardStatisticsRowMapper;
import com.meltavex.meltavex2.persistence.dao.mapper.BYMapperCursorToObject;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class BYFilecardStatisticsDAO extends BYDAOAbstract {

    private static final String SELECT_FILECARD_STATISTICS = "SELECT * FROM by_filecard_statistics";
	/**
	 * Feeds sendfilecardStatisticsForSync with one row per statistics entry whose card already has
	 * a cloud id, giving that cloud id and the entry's last_modified; the IS NOT NULL filter
	 * leaves out cards that have no cloud id. Inside loadFilecardStatisticsList a local variable
	 * of the same name shadows this constant, so only the send method uses it.
	 */
	private static final String SELECT_FILECARD_STATISTICS_FOR_SYNC = "SELECT f.filecard_cloud_id, fs.last_modified " +
			" FROM by_filecard_statistics fs, by_filecard f " +
			" WHERE fs.fk_filecard_id = f.filecard_id AND f.filecard_cloud_id IS NOT NULL";

	public BYFilecardStatisticsDAO(SQLiteDatabase database) {
        super(database);
    }

	/**
	 * Returns the row for this card on this device. Both ids are bound as strings, so a null
	 * hardwareID is bound as the text "null", not as SQL NULL.
	 */
	public BYFilecardStatistics loadFilecardStatistics(BYFilecard filecard, String hardwareID) {
        String sql = SELECT_FILECARD_STATISTICS + " WHERE fk_filecard_id = ? AND hardwareID = ?";
		return loadEntity(sql, new String[]{"" + filecard.getFilecardId(), "" + hardwareID}, new
				BYFilecardStatisticsRowMapper());
	}

    /**
     * Loads every row of the table with no filter; loadFilecardStatisticsList(false) delegates
     * here.
     */
    public List<BYFilecardStatistics> loadFilecardStatitisticsList() {
		return loadEntities(SELECT_FILECARD_STATISTICS, null, new BYFilecardStatisticsRowMapper());
	}

	public List<BYFilecardStatistics> loadFilecardStatisticsList(boolean forSync) {

		if (!forSync) {

			return loadFilecardStatitisticsList();

		} else {

			// Column order matters: the base row mapper builds the entity from this row first, and
			// the override below reads index 2 as the card's cloud id. Only rows with changed = 1
			// and deleted = 0 come back.
			String SELECT_FILECARD_STATISTICS_FOR_SYNC = "SELECT filecard_statistics_id, fk_filecard_id, filecard_cloud_id, hardwareID, right_answered_count, wrong_answered_count, " +
					"fs.changed, fs.last_modified, fs.deleted " +
					"FROM by_filecard f, by_filecard_statistics fs " +
					"WHERE f.filecard_id = fs.fk_filecard_id AND fs.changed = 1 AND fs.deleted = 0";

			// Extends the normal mapper only to copy filecard_cloud_id from the joined card row
			// onto the entity.
			BYMapperCursorToObject<BYFilecardStatistics> mapper = new BYFilecardStatisticsRowMapper() {
				@Override
				public BYFilecardStatistics createNewEntityFrom(Cursor cursor) {

					BYFilecardStatistics filecardStatistics = super.createNewEntityFrom(cursor);
					filecardStatistics.setFilecardCloudId(cursor.getLong(2));
					return filecardStatistics;
				}
			};

			return loadEntities(SELECT_FILECARD_STATISTICS_FOR_SYNC, null, mapper);
		}
	}

	public void sendfilecardStatisticsForSync(OutputStream os) throws Exception {

		// These labels go with the query to the inherited writer, which produces the sync payload
		// on os.
		String[] fields = new String[]{"statistics", "card_ref", "lastModified"};

		writeFieldsForSyncToOutputStream(os,
				SELECT_FILECARD_STATISTICS_FOR_SYNC,
				fields);
	}

	/**
	 * Inserts through saveEntity and copies the new row id back onto the object; a null id leaves
	 * the object's id as it was.
	 */
	protected void saveFilecardStatistics(BYFilecardStatistics statistics) {
		BYFilecardStatisticsRowMapper rowMapper = new BYFilecardStatisticsRowMapper();
		Long filecardStatisticsId = saveEntity("by_filecard_statistics", statistics, rowMapper);
		if(filecardStatisticsId != null)
			statistics.setFilecardStatisticsId(filecardStatisticsId);
	}

	public void updateFilecardStatistics(BYFilecardStatistics statistics) throws Exception {

		// Setting changed before writing is what lets loadFilecardStatisticsList(true) select this
		// row later.
		statistics.setChanged(true);

		BYFilecardStatisticsRowMapper rowMapper = new BYFilecardStatisticsRowMapper();
		// Matches on card id plus hardware id, the same key that loadFilecardStatistics reads.
		updateEntity("by_filecard_statistics", statistics, rowMapper,
				"fk_filecard_id = ? AND hardwareID = ?", new String[]{"" + statistics.getFilecardId(), "" +
						statistics.getHardwareID()});
	}

    public void removeChangedFlags() {
        removeChangedFlags("by_filecard_statistics");
    }

	/**
	 * Turns grouped (count, box) rows into an array indexed by box minus one, so box 1 lands at
	 * index 0. Boxes outside 1..NUMBER_OF_BOXES are dropped, and boxes with no row stay 0. With
	 * five boxes, for example, the rows (3, box 2) and (1, box 7) give [0, 3, 0, 0, 0].
	 */
	private int[] loadNumberOfFilecardsInBoxes(String sql, String[] whereArgs) {

		int[] filecardsInBoxes = new int[BYLearnMethod.NUMBER_OF_BOXES];

		List<Pair<Integer, Integer>> list = loadEntities(sql,
				whereArgs,
				new BYMapperCursorToObject<Pair<Integer, Integer>>() {
					@Override
					public Pair<Integer, Integer> createNewEntityFrom(Cursor cursor) {
						// Relies on the select order count(*), current_box; the pair is stored as
						// (box, count).
						int count = cursor.getInt(0);
						int current_box = cursor.getInt(1);

						return new Pair<>(current_box, count);
					}
				});

		for(Pair<Integer, Integer> pair : list) {

			int index_box = pair.first - 1;
			if(index_box >= 0 && index_box < filecardsInBoxes.length)
				filecardsInBoxes[pair.first - 1] = pair.second;
		}

		return filecardsInBoxes;
	}

	public int[] loadNumberOfFilecardsInBoxes(int learn_method_id) {

		// Counts non-deleted cards per box for this learn method across all lessons.
		String sql = "SELECT count(*), current_box FROM by_filecard_learn_method flm, by_filecard f " +
				"WHERE flm.fk_learn_method_id = ? AND flm.fk_filecard_id = f.filecard_id AND f.deleted = 0 " +
                "GROUP BY current_box";

		return loadNumberOfFilecardsInBoxes(sql, new String[]{"" + learn_method_id});
	}

	public int[] loadNumberOfFilecardsInBoxes(int learn_method_id, BYCategory category) {

		// Joins through by_lesson so only cards whose lesson row has this category id are counted.
		// The arguments bind category id first and learn method id second, matching the
		// placeholder order.
		String sql = "SELECT count(*), current_box FROM by_filecard_learn_method flm, by_filecard f, by_lesson l" +
				" WHERE l.fk_category_id = ? AND flm.fk_filecard_id = f.filecard_id AND f.fk_lesson_id = l.lesson_id " +
                "AND flm.fk_learn_method_id = ? AND f.deleted = 0 " +
				"GROUP BY current_box";

		return loadNumberOfFilecardsInBoxes(sql, new String[]{
				"" + category.getCategoryId()
				, "" + learn_method_id});
	}

	public int[] loadNumberOfFilecardsInBoxes(int learn_method_id, BYLesson lesson) {

		String sql = "SELECT count(*), current_box FROM by_filecard_learn_method flm, by_filecard f" +
				" WHERE f.fk_lesson_id = ? AND flm.fk_filecard_id = f.filecard_id " +
                "AND fk_learn_method_id = ? AND f.deleted = 0 GROUP BY current_box";

		// Counts only the cards stored directly in this lesson; the loop below adds the sub-lesson
		// counts.
		int[] filecardsInBoxes = loadNumberOfFilecardsInBoxes(sql, new String[]{
				"" + lesson.getLessonId(),
				"" + learn_method_id});

		// Alle SubLessons durchlaufen, rekursiv ihre Filecards zählen, aufaddieren und schlussendlich
		// returnen

		List lessonList = MeltaVex2.dataManager().getLessonDAO().loadLessons(lesson, false);

		// Each child is counted by this same method, so its own children are included as well, and
		// the totals are added box by box. For example, the lesson's own [2, 0, 1] plus one
		// child's [1, 3, 0] give [3, 3, 1].
		Iterator<BYLesson> itLessons = lessonList.iterator();
		while (itLessons.hasNext()) {

			int[] filecardsOfLesson = loadNumberOfFilecardsInBoxes(learn_method_id, itLessons.next());

			// Both arrays have NUMBER_OF_BOXES entries because each comes from the private helper.
			for (int i = 0; i < filecardsOfLesson.length; i++) {
				filecardsInBoxes[i] += filecardsOfLesson[i];
			}
		}

		return filecardsInBoxes;
	}

	/**
	 * Returns the single count(*) value that the query produces.
	 */
	private int loadNumberOfFilecardsUnseen(String sql, String[] whereArgs) {

        BYMapperCursorToObject<Integer> rowMapper = new BYMapperCursorToObject<Integer>() {
            @Override
            public Integer createNewEntityFrom(Cursor cursor) {
                return cursor.getInt(0);
            }
        };

        return loadEntity(sql, whereArgs, rowMapper);
    }

	/**
	 * Counts this learn method's non-deleted cards whose last_learned, cast to a number, is below
	 * the cutoff, using the shared single-value helper.
	 */
	public int loadNumberOfFilecardsUnseen(int learn_method_id) {
		// cards last learned before Jan 1 1971 count as unseen

		String sql = "SELECT count(*) FROM by_filecard_learn_method flm, by_filecard f " +
				"WHERE flm.fk_learn_method_id = ? AND flm.fk_filecard_id = f.filecard_id " +
                "AND f.deleted = 0 AND CAST(flm.last_learned AS NUMERIC) < 31535999000";

		return loadNumberOfFilecardsUnseen(sql, new String[]{"" + learn_method_id});
	}

	/**
	 * Uses the same cutoff as the overall count but only for cards whose lesson has this category
	 * id; the category id binds first and the learn method id second.
	 */
	public int loadNumberOfFilecardsUnseen(int learn_method_id, BYCategory category) {
		// cards last learned before Jan 1 1971 count as unseen

		String sql = "SELECT count(*) FROM by_filecard_learn_method flm, by_filecard f, by_lesson l" +
				" WHERE CAST(flm.last_learned AS NUMERIC) < 31535999000 AND flm.fk_filecard_id = f.filecard_id " +
                "AND f.fk_lesson_id = l.lesson_id AND l.fk_category_id = ? AND fk_learn_method_id = ? " +
                "AND f.deleted = 0";

		return loadNumberOfFilecardsUnseen(sql,
				new String[]{"" + category.getCategoryId(), "" + learn_method_id});
	}

	public int loadNumberOfFilecardsUnseen(int learn_method_id, BYLesson lesson) {

		// cards last learned before Jan 1 1971 count as unseen
		String sql = "SELECT count(*) FROM by_filecard_learn_method flm, by_filecard f" +
				" WHERE CAST(flm.last_learned AS NUMERIC) < 31535999000 AND flm.fk_filecard_id = f.filecard_id " +
                "AND f.fk_lesson_id = ? AND fk_learn_method_id = ? AND f.deleted = 0";

		// Counts this lesson's direct cards first, then the loop adds each child's recursive
		// total. A lesson with 2 unseen cards and two children with 1 and 3 unseen returns 6.
		int filecardsUnseen = loadNumberOfFilecardsUnseen(sql,
				new String[]{"" + lesson.getLessonId(), "" + learn_method_id});

		// Alle SubLessons durchlaufen, rekursiv ihre Filecards zählen, aufaddieren...

		List lessonList = MeltaVex2.dataManager().getLessonDAO().loadLessons(lesson, false);

		Iterator<BYLesson> itLessons = lessonList.iterator();
		while (itLessons.hasNext()) {

			filecardsUnseen += loadNumberOfFilecardsUnseen(learn_method_id, itLessons.next());

		}

		return filecardsUnseen;
	}
}
