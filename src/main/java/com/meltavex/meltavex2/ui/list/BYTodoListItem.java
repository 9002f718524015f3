package com.meltavex.meltavex2.ui.list;

import android.view.View;
import android.widget.TextView;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYTodo;

/**
 * A day row of the todos screen: the localized day on the left, the number of cards due on it on
 * the right.
 */
public class BYTodoListItem extends BYAbstractListItem {

    private BYTodo todo;

    public BYTodoListItem(BYTodo todo) {
        super(R.layout.listitem_todo);
        this.todo = todo;
    }

    @Override
    public void fillListItem(View v) {
        int count = todo.getFilecardCount();
        ((TextView) v.findViewById(R.id.listitem_todo_day)).setText(todo.getDay());
        ((TextView) v.findViewById(R.id.listitem_todo_count)).setText(
                activity.getResources().getQuantityString(R.plurals.todos_number_of_cards, count, count));
    }

    @Override
    public long getId() {
        return -1;
    }
}
