package com.meltavex.meltavex2.ui.list;

import android.view.View;

import com.meltavex.meltavex2.R;

/**
 * An empty spacer row of the catalogue, between the "new lesson" row and the lessons.
 */
public class BYEmptyListItem extends BYAbstractListItem {

    public BYEmptyListItem() {
        super(R.layout.listitem_empty);
    }

    @Override
    public void fillListItem(View v) {
    }

    @Override
    public long getId() {
        return -1;
    }
}
