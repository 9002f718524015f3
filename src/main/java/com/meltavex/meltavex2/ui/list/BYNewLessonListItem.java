package com.meltavex.meltavex2.ui.list;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.BYListFragment;

/**
 * The "new lesson" row at the top of a lesson list; a tap asks the catalogue for the new lesson
 * dialog.
 */
public class BYNewLessonListItem extends BYAbstractListItem {

    public BYNewLessonListItem(Activity activity) {
        super(R.layout.listitem_new_entry);
        setActivity(activity);
        setClickable(true);
    }

    @Override
    public void fillListItem(View v) {
        ((TextView) v.findViewById(R.id.listitem_new_entry_text)).setText(R.string.catalog_new_lesson);
    }

    @Override
    public void onClick() {
        ((BYListFragment.BYListFragmentCallback) activity).onAddNewLessonClicked();
    }

    @Override
    public long getId() {
        return -1;
    }
}
