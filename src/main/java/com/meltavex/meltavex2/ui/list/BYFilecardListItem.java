package com.meltavex.meltavex2.ui.list;

import android.view.View;
import android.widget.TextView;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;

import org.jsoup.Jsoup;

/**
 * A card row of a lesson: the question as plain text above, the kind of card below. Opening it
 * is done by the list fragment.
 */
public class BYFilecardListItem extends BYAbstractListItem {

    private BYFilecard filecard;

    public BYFilecardListItem(BYFilecard filecard) {
        super(R.layout.listitem_filecard);
        this.filecard = filecard;
    }

    @Override
    public void fillListItem(View v) {
        TextView question = v.findViewById(R.id.listitem_filecard_question);
        TextView type = v.findViewById(R.id.listitem_filecard_type);

        String text = filecard.getQuestion() == null ? "" : Jsoup.parse(filecard.getQuestion()).text();
        question.setText(text);
        if (filecard instanceof BYFilecardMultipleChoice) {
            type.setText(R.string.catalog_filecard_multiple_choice);
        } else if (filecard instanceof BYFilecardCloze) {
            type.setText(R.string.catalog_filecard_cloze);
        } else {
            type.setText(R.string.catalog_filecard_text);
        }
    }

    public BYFilecard getFilecard() {
        return filecard;
    }

    @Override
    public long getId() {
        return filecard.getFilecardId();
    }
}
