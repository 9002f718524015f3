package com.meltavex.meltavex2.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ListView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYTodo;
import com.meltavex.meltavex2.ui.list.BYTodoListItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * List-Item-View showing upcoming Review by given Period of Time.
 */
public class BYTodosActivity extends BYAbstractMenuActivity {

    private ListView listView;
    private BYAbstractListViewAdapter listViewAdapter;
    private final String dateFormatString = "yyyy-MM-dd";
    private Locale locale;
    private static final int DAY_COUNT = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* initiate schedule-list-view */
        listView = findViewById(R.id.todos_listview);
        listViewAdapter = new BYAbstractListViewAdapter(this);
        listView.setAdapter(listViewAdapter);
        listView.setEnabled(true);

        /* get locale from configuration */
        locale = this.getResources().getConfiguration().locale;

        /* add list-view-items */
        addListViewItems();
    }

    /* summarize the filecard-count of todos dated before now into the today-date-entry
      * and keep the following todos up to the day-count */
    private List<BYTodo> accumulateTodos(final List<BYTodo> pTodos) {

        // The result always holds exactly DAY_COUNT entries, even when pTodos is empty, so the
        // index lookups below and in localizeTodos never run past the end.
        final List<BYTodo> todos = new ArrayList<>();
        final SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString, locale);
        final Date today = new Date();
        /* prevent NPE */
        for (int i = 0; i < DAY_COUNT; i++) {
            todos.add(new BYTodo());
        }

        // Slot 0 is reserved for today and everything overdue; dated entries fill slots 1 to
        // DAY_COUNT-1 in input order.
        int todosCount = 1;
        // Relies on pTodos being sorted by day: the loop stops at the first surplus future entry,
        // so an unsorted list would drop later days.
        for (int i = 0; i < pTodos.size(); i++) {
            try {
                BYTodo todo = pTodos.get(i);
                int recordCount = todo.getFilecardCount();

                /* summarize all filecard-count of todos before today */
                if (dateFormat.parse(todo.getDay()).before(today)) {
                    int currentRecordCount = todos.get(0).getFilecardCount();
                    todos.get(0).setFilecardCount(currentRecordCount + recordCount);

                    /* update remaining date field to today's date */
                    todos.get(0).setDay(dateFormat.format(new Date()));
                } else {
                    // Once all seven slots are used, further entries are ignored.
                    if (todosCount < DAY_COUNT) {
                        todos.get(todosCount).setFilecardCount(recordCount);
                        todos.get(todosCount).setDay(todo.getDay());
                        todosCount++;
                    } else if (todosCount >= DAY_COUNT) {
                        break;
                    }
                }
            } catch (ParseException parseException) {
                /* skip violating element */
                BYLogger.log(getClass().getName(),
                        BYLogSettings.Module.UI,
                        BYLogSettings.Level.e,
                        "Skipping unparsable date within BYTodo-object: " + ExceptionUtils.getStackTrace(parseException));
            }
        }

        return todos;
    }

    private List<BYTodo> localizeTodos(final List<BYTodo> pTodos) {
        final Calendar calendar = Calendar.getInstance(locale);
        final Resources resources = getResources();
        String dateString;
        BYTodo todo;
        final List<BYTodo> localizedTodos = new ArrayList<>();

        /* localize todo-date-string */
        for (int j = 0; j < DAY_COUNT; j++) { // display today, tomorrow + 5 days
            switch (j) {
                /* localize todo-date-string */
                case 0:
                    dateString = resources.getString(R.string.todos_today);
                    break;
                case 1:
                    dateString = resources.getString(R.string.todos_tomorrow);
                    break;
                default:
                    // DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting one gives a 0-based index
                    // into the day_of_week array, which therefore has to start on Sunday.
                    final int daysIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                    dateString = resources.getStringArray(R.array.day_of_week)[daysIndex];
            }

            /* show date-string with date */
            final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is 0-based, so January is shown as 1. Example: 3 March becomes
            // "Today, 3.3.".
            final int month = calendar.get(Calendar.MONTH) + 1;
            dateString = dateString + ", " + dayOfMonth + "." + month + ".";

            todo = new BYTodo();
            todo.setDay(dateString); //setDay() also used for description-string
            localizedTodos.add(todo); // add (today) todo with today's localized date

            /* show matched todos */
            final SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString, locale);
            // Formatted with the same pattern as in accumulateTodos so that the string comparison
            // below matches.
            final String todoDateStr = dateFormat.format(new Date(calendar.getTimeInMillis()));
            for (BYTodo chkTodo : pTodos) {
                if (chkTodo.getDay() != null && chkTodo.getDay().equals(todoDateStr)) {
                    todo.setFilecardCount(chkTodo.getFilecardCount());
                    break;
                }
            }

            /* iterate one day ahead */
            calendar.add(Calendar.DATE, 1);

        } // loop-only day-count

        return localizedTodos;
    }

    /* Adds the todos to list-view-items.
     */
    protected void addListViewItems() {
        // Clears the previous rows so that calling this method again does not duplicate the list.
        listViewAdapter.removeAllObjects();

        /* get todos from the DAO */
        List<BYTodo> pTodos = MeltaVex2.dataManager().getTodosDAO().loadTodos();

        /* summarize the filecard-count of todos dated before now
        * into the today-date-entry.
        */
        pTodos = accumulateTodos(pTodos);
        /* localize number of todos by time-order */
        pTodos = localizeTodos(pTodos);

        /*  add todo-list-view-items */
        for (int i = 0; i < pTodos.size(); i++) {
            listViewAdapter.addObject(
                    new BYTodoListItem(pTodos.get(i))
            );
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.contentview_todos;
    }

    @Override
    protected int getMenu() {
        return R.menu.navmenu_todos;
    }
}
