package com.meltavex.meltavex2.persistence.dao;

import android.database.Cursor;

import com.meltavex.meltavex2.model.BYFilecardRepresentation;
import com.meltavex.meltavex2.model.BYLongTermMemory;
import com.meltavex.meltavex2.model.BYTodo;
import com.meltavex.meltavex2.persistence.dao.mapper.BYMapperCursorToObject;
import com.meltavex.meltavex2.util.BYUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reviews due in the long term memory method: how many of the already learned cards in its learn
 * selection fall due on each day up to a week ahead, with overdue days included.
 */
public class BYTodosDAO extends BYDAOAbstract {

    private static final int LONG_TERM_MEMORY_METHOD_ID = 1;
    private static final int DAY_COUNT = 7;

    // Cards never learned (last_learned 0) are new cards, not reviews, and are left out.
    private static final String SQL_SELECT_LEARNED_CARDS_IN_SELECTION =
            "SELECT flm.current_box, flm.last_learned " +
            "FROM by_filecard_learn_method AS flm, by_filecard AS f, by_statistics_overview AS so " +
            "WHERE flm.fk_learn_method_id = ? AND flm.deleted = 0 AND flm.last_learned > 0 " +
            "AND flm.fk_filecard_id = f.filecard_id AND f.deleted = 0 " +
            "AND f.fk_lesson_id = so.lesson_id AND so.learn_method_id = flm.fk_learn_method_id AND so.in_selection = 1";

    public BYTodosDAO(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Returns one todo per day (yyyy-MM-dd) on which cards fall due, earliest first, ending before
     * the seventh day from today. Due dates follow BYLongTermMemory.calculateNextDay, which
     * counts whole UTC days.
     */
    public List<BYTodo> loadTodos() {
        List<BYFilecardRepresentation> cards = loadEntities(SQL_SELECT_LEARNED_CARDS_IN_SELECTION,
                new String[]{"" + LONG_TERM_MEMORY_METHOD_ID}, new BYMapperCursorToObject<BYFilecardRepresentation>() {
                    @Override
                    public BYFilecardRepresentation createNewEntityFrom(Cursor cursor) {
                        BYFilecardRepresentation card = new BYFilecardRepresentation();
                        card.setBox(cursor.getInt(0));
                        card.setLastLearned(cursor.getLong(1));
                        return card;
                    }
                });

        BYLongTermMemory longTermMemory = new BYLongTermMemory();
        // The due day is a UTC midnight, so it is named in UTC to keep its date.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        long end = now - (now % BYUtility.ONE_DAY_IN_MILLIS) + DAY_COUNT * BYUtility.ONE_DAY_IN_MILLIS;

        Map<String, Integer> countsPerDay = new TreeMap<String, Integer>();
        for (BYFilecardRepresentation card : cards) {
            long due = longTermMemory.calculateNextDay(card);
            if (due < end) {
                String day = dayFormat.format(new Date(due));
                Integer count = countsPerDay.get(day);
                countsPerDay.put(day, count == null ? 1 : count + 1);
            }
        }

        List<BYTodo> todos = new ArrayList<BYTodo>();
        for (Map.Entry<String, Integer> entry : countsPerDay.entrySet()) {
            BYTodo todo = new BYTodo();
            todo.setDay(entry.getKey());
            todo.setFilecardCount(entry.getValue());
            todos.add(todo);
        }
        return todos;
    }
}
