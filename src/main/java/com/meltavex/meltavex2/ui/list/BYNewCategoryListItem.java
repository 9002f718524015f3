package com.meltavex.meltavex2.ui.list;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.BYListFragment;

/**
 * The "new category" row at the top of the category list; a tap asks the catalogue for the new
 * category dialog.
 */
public class BYNewCategoryListItem extends BYAbstractListItem {

    public BYNewCategoryListItem(Activity activity) {
        super(R.layout.listitem_new_entry);
        setActivity(activity);
        setClickable(true);
    }

    @Override
    public void fillListItem(View v) {
        ((TextView) v.findViewById(R.id.listitem_new_entry_text)).setText(R.string.catalog_new_category);
    }

    @Override
    public void onClick() {
        ((BYListFragment.BYListFragmentCallback) activity).onAddNewCategoryClicked();
    }

    @Override
    public long getId() {
        return -1;
    }
}
