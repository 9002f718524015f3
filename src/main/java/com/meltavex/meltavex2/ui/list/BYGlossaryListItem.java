package com.meltavex.meltavex2.ui.list;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYGlossary;
import com.meltavex.meltavex2.ui.BYGlossaryDetailActivity;

/**
 * A term row of the glossary list; a tap opens the entry in BYGlossaryDetailActivity.
 */
public class BYGlossaryListItem extends BYAbstractListItem {

    protected BYGlossary glossary;

    public BYGlossaryListItem(BYGlossary glossary) {
        this(R.layout.listitem_glossary, glossary);
    }

    protected BYGlossaryListItem(int layoutId, BYGlossary glossary) {
        super(layoutId);
        this.glossary = glossary;
        setClickable(true);
    }

    @Override
    public void fillListItem(View v) {
        ((TextView) v.findViewById(R.id.listitem_glossary_term)).setText(Html.fromHtml(glossary.getTerm()));
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(activity, BYGlossaryDetailActivity.class);
        intent.putExtra(BYGlossaryDetailActivity.INTENT_EXTRA_GLOSSARY_ID, glossary.getGlossary_id());
        activity.startActivity(intent);
    }

    @Override
    public long getId() {
        return glossary.getGlossary_id();
    }
}
