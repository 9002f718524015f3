package com.meltavex.meltavex2.ui.list;

import android.view.View;

import com.meltavex.meltavex2.R;

/**
 * The only row of a glossary search that found nothing: a "no results" text.
 */
public class BYGlossaryEmptySearchResultsListItem extends BYAbstractListItem {

    public BYGlossaryEmptySearchResultsListItem() {
        super(R.layout.listitem_glossary_no_results);
    }

    @Override
    public void fillListItem(View v) {
    }

    @Override
    public long getId() {
        return -1;
    }
}
