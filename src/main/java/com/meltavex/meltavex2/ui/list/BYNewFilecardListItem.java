package com.meltavex.meltavex2.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.filecards.BYFilecardWebviewFormActivity;

/**
 * The "new card" row above the cards of a lesson; a tap opens the card editor for the lesson the
 * catalogue shows.
 */
public class BYNewFilecardListItem extends BYAbstractListItem {

    public BYNewFilecardListItem(Activity activity) {
        super(R.layout.listitem_new_entry);
        setActivity(activity);
        setClickable(true);
    }

    @Override
    public void fillListItem(View v) {
        ((TextView) v.findViewById(R.id.listitem_new_entry_text)).setText(R.string.catalog_new_filecard);
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(activity, BYFilecardWebviewFormActivity.class);
        intent.putExtra("parentLesson", MeltaVex2.listActivityState().getLessonId());
        activity.startActivity(intent);
    }

    @Override
    public long getId() {
        return -1;
    }
}
